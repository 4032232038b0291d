/*
 * Holds one item as nullable wrapper fields, so an absent value reads as null rather than 0 or
 * false. Its only logic is the annotation relation. getAnnotaions asks AnnotationDao, through the
 * attached DaoSession, for all annotations whose url equals this item's url. It caches that list
 * and serves the cache until resetAnnotaions clears it. A session must be attached through
 * __setDaoSession before the first call, or getAnnotaions throws.
 */
package dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * A saved link, note, image or PDF, keyed by its url. Its annotations are the ANNOTATION rows
 * with the same url; getAnnotaions needs an Item loaded through a DaoSession.
 */
public class Item {

    /**
     * Also the value the annotation query matches against; changing it does not refresh a list
     * that is already cached.
     */
    private String url;
    private String itemType;
    private String tags;
    private String title;
    private String descripton;
    private String prepareuploadpath;
    private String noteContent;
    private String outlinerIds;
    private String groupNames;
    private String shareLink;
    private String extraString;
    private Long link_id;
    private Long updateTime;
    private Long createTime;
    private Integer mode;
    private Integer stared;
    private Integer ann_count;
    private Integer user_id;
    private Integer actionId;
    private Integer readProgress;
    private Boolean isSelect;
    private Boolean isNeedSync;
    private Boolean isJobCancel;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until first loaded and again after resetAnnotaions; once set, rows later added to or
     * removed from ANNOTATION are not seen.
     */
    private List<Annotation> annotaions;

    public Item() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public Item(String url) {
        this.url = url;
    }

    /**
     * Takes all twenty-three fields in declaration order, url first and isJobCancel last; swapping
     * two arguments of the same type still compiles.
     */
    public Item(String url, String itemType, String tags, String title, String descripton, String prepareuploadpath, String noteContent, String outlinerIds, String groupNames, String shareLink, String extraString, Long link_id, Long updateTime, Long createTime, Integer mode, Integer stared, Integer ann_count, Integer user_id, Integer actionId, Integer readProgress, Boolean isSelect, Boolean isNeedSync, Boolean isJobCancel) {
        this.url = url;
        this.itemType = itemType;
        this.tags = tags;
        this.title = title;
        this.descripton = descripton;
        this.prepareuploadpath = prepareuploadpath;
        this.noteContent = noteContent;
        this.outlinerIds = outlinerIds;
        this.groupNames = groupNames;
        this.shareLink = shareLink;
        this.extraString = extraString;
        this.link_id = link_id;
        this.updateTime = updateTime;
        this.createTime = createTime;
        this.mode = mode;
        this.stared = stared;
        this.ann_count = ann_count;
        this.user_id = user_id;
        this.actionId = actionId;
        this.readProgress = readProgress;
        this.isSelect = isSelect;
        this.isNeedSync = isNeedSync;
        this.isJobCancel = isJobCancel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescripton() {
        return descripton;
    }

    public void setDescripton(String descripton) {
        this.descripton = descripton;
    }

    public String getPrepareuploadpath() {
        return prepareuploadpath;
    }

    public void setPrepareuploadpath(String prepareuploadpath) {
        this.prepareuploadpath = prepareuploadpath;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getOutlinerIds() {
        return outlinerIds;
    }

    public void setOutlinerIds(String outlinerIds) {
        this.outlinerIds = outlinerIds;
    }

    public String getGroupNames() {
        return groupNames;
    }

    public void setGroupNames(String groupNames) {
        this.groupNames = groupNames;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getExtraString() {
        return extraString;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }

    public Long getLink_id() {
        return link_id;
    }

    public void setLink_id(Long link_id) {
        this.link_id = link_id;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Integer getStared() {
        return stared;
    }

    public void setStared(Integer stared) {
        this.stared = stared;
    }

    public Integer getAnn_count() {
        return ann_count;
    }

    public void setAnn_count(Integer ann_count) {
        this.ann_count = ann_count;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public Integer getReadProgress() {
        return readProgress;
    }

    public void setReadProgress(Integer readProgress) {
        this.readProgress = readProgress;
    }

    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public Boolean getIsNeedSync() {
        return isNeedSync;
    }

    public void setIsNeedSync(Boolean isNeedSync) {
        this.isNeedSync = isNeedSync;
    }

    public Boolean getIsJobCancel() {
        return isJobCancel;
    }

    public void setIsJobCancel(Boolean isJobCancel) {
        this.isJobCancel = isJobCancel;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set by the DAO layer; without it, getAnnotaions throws once it needs to query.
        this.daoSession = daoSession;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Annotation> getAnnotaions() {
        // Only a null cache triggers a query; an empty list is a valid cached result and is
        // returned as it is.
        if (annotaions == null) {
            if (daoSession == null) {
                // Also reached when url is set but the item was created with new and never
                // attached.
                throw new DaoException("Entity is detached from DAO context");
            }
            // The annotation DAO holds the prepared query, which is built once and reused for
            // every item's lookup.
            AnnotationDao targetDao = daoSession.getAnnotationDao();
            // Runs outside the lock, so two threads making a first call may both query; the
            // recheck below keeps only the first result.
            List<Annotation> annotaionsNew = targetDao._queryItem_Annotaions(url);
            synchronized (this) {
                // Checks again under the lock: if another thread filled the cache in the meantime,
                // its list is kept and this one is dropped.
                if(annotaions == null) {
                    annotaions = annotaionsNew;
                }
            }
        }
        // Returns the shared cached list, so every caller after the first gets the same instance.
        return annotaions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAnnotaions() {
        // Synchronized like the cache write in getAnnotaions; the next get then queries again, for
        // example after an annotation with this url was added.
        annotaions = null;
    }

}
