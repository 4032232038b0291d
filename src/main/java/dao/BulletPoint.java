/*
 * Plain data holder for one record of twelve boxed fields, filled either through its setters or
 * all at once through the full constructor and read back through matching getters. Every field is
 * a wrapper type, so each one can hold null, and a new object made with the empty constructor has
 * every field null until it is set. The object keeps no other state and does not check its values.
 */
package dao;

public class BulletPoint {

    /**
     * Wrapper types let a missing value stay null, but any caller that unboxes one of these into a
     * primitive must check for null first or it will throw.
     */
    private Long id;
    private String content;
    private String desc;
    private Boolean expand;
    private Double position;
    private String extra;
    private Long parentId;
    private Long created_at_utc;
    private Long updated_at_utc;
    private Integer contributor_id;
    private Integer status;
    private Long outlinerId;

    /**
     * Leaves every field null, so each value has to be set through the setters before it is read.
     */
    public BulletPoint() {
    }

    /**
     * Sets only id and leaves the other eleven fields null.
     */
    public BulletPoint(Long id) {
        this.id = id;
    }

    /**
     * Arguments are stored in the same order the fields are declared. Four of them (parentId,
     * created_at_utc, updated_at_utc, outlinerId) share the type Long, so swapping two of them
     * still compiles and silently stores the values in the wrong fields.
     */
    public BulletPoint(Long id, String content, String desc, Boolean expand, Double position, String extra, Long parentId, Long created_at_utc, Long updated_at_utc, Integer contributor_id, Integer status, Long outlinerId) {
        this.id = id;
        this.content = content;
        this.desc = desc;
        this.expand = expand;
        this.position = position;
        this.extra = extra;
        this.parentId = parentId;
        this.created_at_utc = created_at_utc;
        this.updated_at_utc = updated_at_utc;
        this.contributor_id = contributor_id;
        this.status = status;
        this.outlinerId = outlinerId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Boolean getExpand() {
        return expand;
    }

    public void setExpand(Boolean expand) {
        this.expand = expand;
    }

    public Double getPosition() {
        return position;
    }

    public void setPosition(Double position) {
        this.position = position;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getCreated_at_utc() {
        return created_at_utc;
    }

    public void setCreated_at_utc(Long created_at_utc) {
        this.created_at_utc = created_at_utc;
    }

    public Long getUpdated_at_utc() {
        return updated_at_utc;
    }

    public void setUpdated_at_utc(Long updated_at_utc) {
        this.updated_at_utc = updated_at_utc;
    }

    public Integer getContributor_id() {
        return contributor_id;
    }

    public void setContributor_id(Integer contributor_id) {
        this.contributor_id = contributor_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getOutlinerId() {
        return outlinerId;
    }

    public void setOutlinerId(Long outlinerId) {
        this.outlinerId = outlinerId;
    }

}
