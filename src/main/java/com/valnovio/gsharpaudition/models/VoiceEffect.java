/*
 * Serializable description of one voice effect: a numeric id, a display name, a value range given
 * by max and min, a default value and an icon id. The fields are package-private, so code in the
 * models package can read them directly as well as through the accessors.
 */
package com.valnovio.gsharpaudition.models;

import java.io.Serializable;

public class VoiceEffect implements Serializable {
    int effectId;
    String effectName;
    float maxValue;
    float minValue;
    float defaultValue;
    /**
     * The constructor does not set this field, so it stays 0 until setEffectIcon runs.
     */
    int effectIcon;

    /**
     * Takes max before min and does not check that min <= default <= max; every value is stored
     * exactly as passed.
     */
    public VoiceEffect(int effectId, String effectName, float maxValue, float minValue, float defaultValue) {
        this.effectId = effectId;
        this.effectName = effectName;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.defaultValue = defaultValue;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getEffectIcon() {
        return effectIcon;
    }

    public void setEffectIcon(int effectIcon) {
        this.effectIcon = effectIcon;
    }
}
