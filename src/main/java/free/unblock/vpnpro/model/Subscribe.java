/*
 * Holds one subscription option (name, title, cycle and free-trial fields), filled from JSON by
 * Gson through arrayFromData.
 */
package free.unblock.vpnpro.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Subscribe {
    /**
     * The underscored names must match the JSON keys free_days and free_title exactly, since Gson
     * reads keys by field name.
     */
    private int free_days;
    private String free_title;
    private int cycle;
    private String name;
    private String title;

    public int getCycle() {
        return cycle;
    }

    public int getFree_days() {
        return free_days;
    }

    public String getFree_title() {
        return free_title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public void setFree_days(int free_days) {
        this.free_days = free_days;
    }

    public void setFree_title(String free_title) {
        this.free_title = free_title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The TypeToken keeps the element type through erasure. Returns null for null or empty input
     * and throws JsonSyntaxException on malformed JSON.
     */
    public static List<Subscribe> arrayFromData(String jsonStr) {

        Type listType = new TypeToken<ArrayList<Subscribe>>() {
        }.getType();

        return new Gson().fromJson(jsonStr, listType);
    }
}
