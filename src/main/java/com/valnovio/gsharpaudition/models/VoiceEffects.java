/*
 * Static lookup table that builds VoiceEffect objects by finding a name, max, min and default for
 * each id. Ids 0 to 4 have names, and getAllEffects returns one effect for each of them in id
 * order.
 */
package com.valnovio.gsharpaudition.models;

import java.util.ArrayList;

public class VoiceEffects {

    /**
     * Any id outside 0 to 4 falls through the switch and gets the name UNDEFINED.
     */
    public static String getEffectName(int effectId){
        switch (effectId){
            case 0:
                return "NONE";
            case 1:
                return "CHILD VOICE";
            case 2:
                return "HEAVY VOICE";
            case 3:
                return "ECHO";
            case 4:
                return "HALL";

        }
        return "UNDEFINED";
    }

    /**
     * Only ids 1 and 2 have a nonzero max (5 and -5); every other id, including unknown ones, gets
     * 0.
     */
    public static float getMaxValue(int effectId){
        switch (effectId){
            case 1:
                return 5f;
            case 2:
                return -5f;

        }
        return 0;
    }

    /**
     * The switch has no cases, so every id gets a min of 0.
     */
    public static float getMinValue(int effectId){
        switch (effectId){

        }
        return 0;
    }

    /**
     * Ids 1 and 2 default to 3 and -3; every other id defaults to 0.
     */
    public static float getDefaultValue(int effectId){
        switch (effectId){
            case 1:
                return 3f;
            case 2:
                return -3f;
        }
        return 0;
    }

    /**
     * For example, id 1 gives CHILD VOICE with max 5, min 0 and default 3, while an unknown id
     * such as 7 gives UNDEFINED with all three at 0. The icon stays 0 in both cases.
     */
    public static VoiceEffect createEffect(int effectId){
        VoiceEffect voiceEffect = new VoiceEffect(
                effectId,
                getEffectName(effectId),
                getMaxValue(effectId),
                getMinValue(effectId),
                getDefaultValue(effectId)
        );
        return voiceEffect;
    }

    /**
     * Builds a new list of new objects on each call, so a caller can change the result without
     * affecting later calls.
     */
    public static ArrayList<VoiceEffect> getAllEffects(){
        ArrayList<VoiceEffect> effectList = new ArrayList<>();
        effectList.add(createEffect(0));
        effectList.add(createEffect(1));
        effectList.add(createEffect(2));
        effectList.add(createEffect(3));
        effectList.add(createEffect(4));
        return effectList;
    }
}
