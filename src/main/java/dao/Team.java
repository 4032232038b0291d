/*
 * Holds one team row in memory for TeamDao: a numeric group id used as the key, plus a group name,
 * display name and group type as text.
 */
package dao;

/**
 * A team (group) the user belongs to, keyed by its group id.
 */
public class Team {

    private Long group_id;
    private String group_name;
    private String display_name;
    private String group_type;

    public Team() {
    }

    public Team(Long group_id) {
        this.group_id = group_id;
    }

    /**
     * Arguments follow TeamDao's column order, and TeamDao builds a Team from a cursor row through
     * this constructor; group_id may be null before the row is inserted.
     */
    public Team(Long group_id, String group_name, String display_name, String group_type) {
        this.group_id = group_id;
        this.group_name = group_name;
        this.display_name = display_name;
        this.group_type = group_type;
    }

    public Long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

}
