/*
 * Compares two dotted version strings part by part: major, minor, then patch.
 */
package com.briterio.base.util;

import androidx.annotation.NonNull;

public class VersionComparator {

    /**
     * Returns true when current is lower than or equal to requirement, and false when it is
     * higher; for example, "2.1" against "2.3.0" gives true and "3.0" against "2.9" gives false.
     * Either string with fewer than two parts returns true without comparing. A non-numeric part
     * throws NumberFormatException from parseInt.
     */
    public static boolean isRequirementMet(@NonNull String current, @NonNull String requirement){

        String[] currentVersionParts = current.split("\\.");
        String[] requirementVersionParts = requirement.split("\\.");

        if(currentVersionParts.length < 2){
            return true;
        }
        if(requirementVersionParts.length < 2){
            return true;
        }

        int[] current_version = new int[3];
        int[] requirement_version = new int[3];

        for(int i = 0 ; i < currentVersionParts.length ; i++){
            current_version[i] = Integer.parseInt(currentVersionParts[i]);
        }
        // A two-part version gets patch 0, so "1.2" and "1.2.0" compare equal and the result is
        // true.
        if(currentVersionParts.length == 2){
            current_version[2] = 0;
        }
        for(int i = 0 ; i < requirementVersionParts.length ; i++){
            requirement_version[i] = Integer.parseInt(requirementVersionParts[i]);
        }
        if(requirementVersionParts.length == 2){
            requirement_version[2] = 0;
        }

        if(current_version[0] > requirement_version[0]){
            return false;
        }
        if(current_version[0] < requirement_version[0]){
            return true;
        }

        if(current_version[1] > requirement_version[1]){
            return false;
        }
        if(current_version[1] < requirement_version[1]){
            return true;
        }

        if(current_version[2] > requirement_version[2]){
            return false;
        }
        if(current_version[2] < requirement_version[2]){
            return true;
        }

        return true;
    }
}
