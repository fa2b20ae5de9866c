/*
 * Gson model of one dictionary lookup reply. The JSON "list" array fills definitions and
 * "result_type" fills resultType, while sounds and tags map by their own field names. Setters let
 * the object be built or changed by hand, and getters return the stored lists as they are.
 */
package com.mb14.wordnest.api.ud;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Term {

    @SerializedName("list")
    private List<Definition> definitions;

    @SerializedName("result_type")
    private String resultType;

    private List<String> sounds;

    private List<String> tags;

    public List<Definition> getDefinitions() {
        return definitions;
    }

    public String getResultType() {
        return resultType;
    }

    public List<String> getSounds() {
        return sounds;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setDefinitions(List<Definition> definitions) {
        this.definitions = definitions;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public void setSounds(List<String> sounds) {
        this.sounds = sounds;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
