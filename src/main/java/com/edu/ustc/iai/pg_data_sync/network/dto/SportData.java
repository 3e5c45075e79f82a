/*
 * Mutable data holder for one sport sample: readings such as heart_rate, distance, step and
 * calory, plus a sequence number, a timestamp and a sync id, read and written through plain
 * getters and setters.
 */
package com.edu.ustc.iai.pg_data_sync.network.dto;

public class SportData {

    /**
     * The readings are boxed, so an unset value is null; unboxing one into an int or using it in
     * arithmetic throws NullPointerException.
     */
    private Integer heart_rate;
    private Integer distance;
    private Integer step;
    private Integer calory;
    private Integer minkm;
    private Integer step_freq;
    private Integer steps;
    private Integer heart_rate_zone;
    private Integer seq;

    /**
     * Boxed Long, so like the readings it is null until set.
     */
    private Long timestamp;

    /**
     * Primitive int, so unlike the other fields it is never null and reads 0 until setSyncId is
     * called.
     */
    private int syncId;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(Integer heart_rate) {
        this.heart_rate = heart_rate;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public Integer getCalory() {
        return calory;
    }

    public void setCalory(Integer calory) {
        this.calory = calory;
    }

    public Integer getMinkm() {
        return minkm;
    }

    public void setMinkm(Integer minkm) {
        this.minkm = minkm;
    }

    public Integer getStep_freq() {
        return step_freq;
    }

    public void setStep_freq(Integer step_freq) {
        this.step_freq = step_freq;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public Integer getHeart_rate_zone() {
        return heart_rate_zone;
    }

    public void setHeart_rate_zone(Integer heart_rate_zone) {
        this.heart_rate_zone = heart_rate_zone;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public int getSyncId() {
        return syncId;
    }

    public void setSyncId(int syncId) {
        this.syncId = syncId;
    }
}
