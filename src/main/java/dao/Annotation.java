/*
 * Holds one annotation row as nullable fields, each mirrored by a column in AnnotationDao. The url
 * field also links to an Item: getItem loads the Item whose key equals url through the attached
 * DaoSession. It caches that Item together with the key it used and reloads only when url has
 * changed. AnnotationDao attaches the session to the entities it handles, so a newly constructed
 * Annotation throws on getItem until that happens.
 */
package dao;

import de.greenrobot.dao.DaoException;

/**
 * One highlight, sticky note or file annotation of an Item, keyed by its md5. url names the
 * owning Item; getItem needs an Annotation loaded or stored through a DaoSession.
 */
public class Annotation {

    private Long annId;
    private Integer type;
    private String extra;
    private String content;
    private String annMD5;
    private Long createtime;
    private Long updateTime;
    private String inlineContent;
    private Integer userId;
    private Integer actionId;
    private Boolean isJobCancel;
    private String url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of getItem; it may be null when no Item row has that url.
     */
    private Item item;
    /**
     * The url value that item was loaded for; null means nothing has been loaded yet.
     */
    private String item__resolvedKey;

    public Annotation() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public Annotation(String annMD5) {
        this.annMD5 = annMD5;
    }

    public Annotation(Long annId, Integer type, String extra, String content, String annMD5, Long createtime, Long updateTime, String inlineContent, Integer userId, Integer actionId, Boolean isJobCancel, String url) {
        this.annId = annId;
        this.type = type;
        this.extra = extra;
        this.content = content;
        this.annMD5 = annMD5;
        this.createtime = createtime;
        this.updateTime = updateTime;
        this.inlineContent = inlineContent;
        this.userId = userId;
        this.actionId = actionId;
        this.isJobCancel = isJobCancel;
        this.url = url;
    }

    public Long getAnnId() {
        return annId;
    }

    public void setAnnId(Long annId) {
        this.annId = annId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnnMD5() {
        return annMD5;
    }

    public void setAnnMD5(String annMD5) {
        this.annMD5 = annMD5;
    }

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getInlineContent() {
        return inlineContent;
    }

    public void setInlineContent(String inlineContent) {
        this.inlineContent = inlineContent;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public Boolean getIsJobCancel() {
        return isJobCancel;
    }

    public void setIsJobCancel(Boolean isJobCancel) {
        this.isJobCancel = isJobCancel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** To-one relationship, resolved on first access. */
    public Item getItem() {
        String __key = this.url;
        // Reloads when nothing is cached or url has changed. After setUrl from a to b, the stored
        // key a no longer equals b, so the Item for b is loaded; with a null url the stored key
        // stays null and each call loads again.
        if (item__resolvedKey == null || !item__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ItemDao targetDao = daoSession.getItemDao();
            Item itemNew = targetDao.load(__key);
            // The item and its key are written together under the lock so they are always set as a
            // pair.
            synchronized (this) {
                item = itemNew;
                item__resolvedKey = __key;
            }
        }
        // While url still matches the key it was loaded for, the cached Item is returned without a
        // query.
        return item;
    }

}
