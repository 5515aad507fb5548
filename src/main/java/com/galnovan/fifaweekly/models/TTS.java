/*
 * Holds one block of text with three numbers: speech speed, delay before and delay after. Fields
 * are private with no setters, so the values are fixed by the constructor or by deserialization.
 */
package com.galnovan.fifaweekly.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TTS implements Serializable{
    @Expose
    private String blockText;
    @Expose
    private double speechSpeed;
    @Expose
    private double preDelay;
    @Expose
    private double postDelay;

    public TTS(String blockText, double speechSpeed, double preDelay, double postDelay) {
        this.blockText = blockText;
        this.speechSpeed = speechSpeed;
        this.preDelay = preDelay;
        this.postDelay = postDelay;
    }

    public String getBlockText() {
        return blockText;
    }

    public double getSpeechSpeed() {
        return speechSpeed;
    }

    public double getPreDelay() {
        return preDelay;
    }

    public double getPostDelay() {
        return postDelay;
    }
}
