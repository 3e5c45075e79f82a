/*
 * Splits a list into consecutive sublists, either by elements per group or by number of groups.
 * The groups are subList views of the input, or the input itself, so writes through a group reach
 * the input and structural changes to the input invalidate the groups. A null or empty list yields
 * an empty result.
 */
package com.edu.ustc.iai.pg_data_sync.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * 根据固定大小（分组元素的个数）将list分为多个shallow copy list，这些list是原list的子list
     * 如果groupSize<=0 则groupSize变成1，如果groupSize大于list.size则list本身变成一个组
     * 返回的List是shallow copy list
     *
     * @param list       要分组的list数据
     * @param groupSize  固定分组大小（元素个数）
     * @param <T>        T
     * @return 分组后的结果
     */
    public static <T> List<List<T>> splitListByGroupSize(List<T> list, int groupSize) {
        List<List<T>> result = new ArrayList<>();
        if (null != list && list.size() > 0) {
            int listSize = list.size();
            //参数合法性修正
            if (groupSize >= listSize) {
                //返回list本身作为一个组
                result.add(list);
                // The input itself is the only group, not a copy.
                return result;
            } else if (groupSize < 1) {
                groupSize = 1;
            }

            // Ceiling of listSize / groupSize: 10 elements in groups of 3 give 3 + 1 = 4 groups,
            // with ranges [0,3), [3,6), [6,9) and [9,10).
            int groupLen = listSize / groupSize + (listSize % groupSize > 0 ? 1 : 0);

            for (int i = 0; i < groupLen; i++) {
                //最后一次直接将list全部取走
                if (i == groupLen - 1) {
                    result.add(list.subList(i * groupSize, listSize));
                } else {
                    result.add(list.subList(i * groupSize, (i + 1) * groupSize));
                }
            }
        }
        return result;
    }

    /**
     * 根据固定组数将list分为多个shallow copy list，这些list是原list的子list
     * 分组优先为大组（只有在平分的时候才会保证各组个数相同）
     * 如果groupCnt<=1则返回list本身，如果 groupCnt>=list.size,则每个组一个元素
     * 返回的List是shallow copy list
     *
     * @param list      要分组的list数据
     * @param groupCount 分组数
     * @param <T>       T
     * @return 分组后的结果
     */
    public static <T> List<List<T>> splitListByGroupCount(List<T> list, int groupCount) {
        List<List<T>> result = new ArrayList<>();
        if (null != list && list.size() > 0) {
            int listSize = list.size();

            //参数合法性修正
            if (groupCount <= 1) {
                //返回list本身作为一个组
                result.add(list);
                return result;
            } else if (groupCount >= listSize) {
                // Capped so every group has at least one element; 3 elements asked for 5 groups
                // give 3 groups of 1.
                groupCount = listSize;
            }

            // The first left groups get one extra element: 10 elements in 3 groups give avg 3 and
            // left 1, so the sizes are 4, 3, 3 and the ranges [0,4), [4,7), [7,10).
            int avg = listSize / groupCount;
            int left = listSize % groupCount;
            int start = 0;
            int end;
            for (int i = 0; i < groupCount; i++) {
                int cnt = left > 0 ? avg + 1 : avg;
                if (left > 0) {
                    --left;
                }

                end = i == groupCount - 1 ? listSize : start + cnt;

                result.add(list.subList(start, end));
                start = end;
            }
        }
        return result;
    }

}
