/*
 * Plain holder for one OUTLINER row, with a nullable Long id, a title, an update time and a
 * nullable selection flag. OutlinerDao fills it from cursor columns in the order of the
 * four-argument constructor.
 */
package dao;

/**
 * An outliner of the user, keyed by its server id. isSelect is the list's selection mark.
 */
public class Outliner {

    /**
     * May be null for a new row; OutlinerDao's insert then sets it from the rowid SQLite assigns.
     */
    private Long id;
    private String title;
    private Long updateTime;
    private Boolean isSelect;

    public Outliner() {
    }

    public Outliner(Long id) {
        this.id = id;
    }

    public Outliner(Long id, String title, Long updateTime, Boolean isSelect) {
        this.id = id;
        this.title = title;
        this.updateTime = updateTime;
        this.isSelect = isSelect;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

}
