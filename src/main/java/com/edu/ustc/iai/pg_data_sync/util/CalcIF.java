package com.edu.ustc.iai.pg_data_sync.util;

public class CalcIF {

    /**
     * 计算 IF
     *
     * @param timeSecond 有效时长，单位s
     * @param hr         平均心率
     * @param height     身高，单位cm
     * @param weight     体重，单位kg
     * @param age        年龄
     * @param sex        性别
     * @return IF
     */
    public static double calcIF(Integer timeSecond, Double hr, Float height, Float weight, Integer age, Integer sex) {
        double kcal = calcCalorie(timeSecond, hr, weight, age, sex);
        double TEE; // 总能量消耗 Total Energy Expenditure
        double PAR; // Physical Activity Ratio
        double BMR; // 基础代谢率 Basal Metabolic Rate
        double res;
        // Only PAR depends on sex; BMR is the same in both branches. A null sex throws here,
        // because calcIF catches nothing.
        if (sex == 0) {
            BMR = 3.6145 - 0.0367 * weight / Math.pow(height, 2) - 0.0038 * age;
            PAR = 0.358;
        } else {
            BMR = 3.6145 - 0.0367 * weight / Math.pow(height, 2) - 0.0038 * age;
            PAR = 0.179;
        }
        TEE = kcal * 3650 * (BMR + PAR);
        // A zero timeSecond makes kcal 0 and this division 0/0, so the result is NaN.
        res = TEE / (timeSecond * weight * 3.5);
        return res / 25;
    }

    public static double calcIF(Double timeSecond, Double hr, Float height, Float weight, Integer age, Integer sex) {
        return calcIF((int) Math.round(timeSecond), hr, height, weight, age, sex);
    }

    /**
     * 心率计算卡路里
     *
     * @param time   有效时长，单位s
     * @param hr     平均心率
     * @param weight 体重，单位kg
     * @param age    年龄
     * @param sex    性别
     * @return 卡路里
     */
    public static double calcCalorie(Integer time, Double hr, Float weight, Integer age, Integer sex) {
        double M;
        double res;
        // Null arguments fail on unboxing and yield 0.
        try {
            if (sex == 0) {
                M = time / 60.0;
                // Dividing by 4.184 turns kJ into kcal. For example, 600 s, hr 150, 50 kg and age
                // 12 give 42.45 × 10 / 4.184 ≈ 101.5.
                res = enoughOrZero(M * (0.4472 * hr - 0.1263 * weight + 0.174 * age - 20.4022) / 4.184);
            } else {
                M = time / 60.0;
                res = enoughOrZero(M * (0.6309 * hr + 0.1988 * weight + 0.2017 * age - 50.0969) / 4.184);
            }
        } catch (Exception e) {
            res = 0;
        }
        return res;
    }

    public static double calcCalorie(Double time, Double hr, Float weight, Integer age, Integer sex) {
        return calcCalorie((int) Math.round(time), hr, weight, age, sex);
    }

    /**
     * 是否为零，如果为负数，则返回0
     *
     * @param res 需要判定的数值
     * @return res/0
     */
    private static double enoughOrZero(double res) {
        if (res < 0) {
            return 0;
        }
        return res;
    }

    /**
     * 运动强度
     *
     * @param hr  平均心率
     * @param age 年龄
     * @return 运动强度
     */
    public static double calcIntensity(Double hr, Integer age) {
        try {
            // For example, hr 150 at age 20 gives 75. Age 220 gives Infinity rather than an
            // exception, so the catch only covers null arguments.
            return hr / (220 - age) * 100;
        } catch (Exception e) {
            return 0;
        }
    }
}
