/*
 * Keeps an item record of twenty-four plain fields together with greenDAO session plumbing.
 * __setDaoSession attaches a DaoSession and takes the ItemDao from it. After that, delete, refresh
 * and update forward this object to that ItemDao. getAnnotaions lazily queries the AnnotationDao
 * with this item's url and caches the list in annotaions until resetAnnotaions clears it. The
 * session must be attached before any of these calls, or they throw DaoException; the plain
 * accessors need no session.
 */
package com.garsalor.diigomodule.database.model;

import com.garsalor.diigomodule.database.greenDao.AnnotationDao;
import com.garsalor.diigomodule.database.greenDao.DaoSession;
import com.garsalor.diigomodule.database.greenDao.ItemDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Item {
	/**
	 * Besides being a plain field, url is the value passed to the annotation query. Changing it
	 * after the list is cached does not re-query until resetAnnotaions is called.
	 */
	String url;
	String urlMd5;
	String itemType;
	String tags;
	String title;
	String descripton;
	String prepareuploadpath;
	String noteContent;
	String outlinerIds;
	String groupNames;
	String shareLink;
	String extraString;
	Long link_id;
	Long updateTime;
	Long createTime;
	Integer mode;
	Integer stared;
	Integer ann_count;
	Integer user_id;
	Integer actionId;
	Integer readProgress;
	Boolean isSelect;
	Boolean isNeedSync;
	Boolean isJobCancel;

	/**
	 * Assigns all twenty-four arguments to the same-named fields without checks. myDao, daoSession
	 * and annotaions stay null, so an instance built here is detached until __setDaoSession runs.
	 */
	public Item(String url,String urlMd5, String itemType, String tags, String title, String descripton, String prepareuploadpath,String noteContent,String outlinerIds,String groupNames,String shareLink,String extraString,Long link_id,Long updateTime,Long createTime,Integer mode,Integer stared,Integer ann_count,Integer user_id,Integer actionId,Integer readProgress,Boolean isSelect,Boolean isNeedSync,Boolean isJobCancel){
		
		this.url = url;
		this.urlMd5 = urlMd5;
		this.itemType=itemType;
		this.tags=tags;
		this.title=title;
		this.descripton=descripton;
		this.prepareuploadpath=prepareuploadpath;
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
	
	/**
	 * Every field starts null, url included, so getAnnotaions would pass a null url to the query
	 * once a session is attached.
	 */
	public Item(){}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlMd5() {
		return urlMd5;
	}

	public void setUrlMd5(String urlMd5) {
		this.urlMd5 = urlMd5;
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
	
	/**
	 * 得到准备上传文件的路径
	 */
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
	
	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Annotation> getAnnotaions() {
        // A non-null cache short-circuits the lookup, so the database is read only on the first
        // call and on the first call after resetAnnotaions.
        if (annotaions == null) {
            // Copies the field into a local so the null check and the getAnnotationDao call use
            // the same session even if __setDaoSession runs concurrently.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnnotationDao targetDao = daoSession.getAnnotationDao();
            // The query runs outside the lock, so two threads that both see a null cache may each
            // run it.
            List<Annotation> annotaionsNew = targetDao._queryItem_Annotaions(url);
            synchronized (this) {
                // The second null check keeps whichever list was stored first and discards a later
                // duplicate result, so concurrent callers share one list.
                if(annotaions == null) {
                    annotaions = annotaionsNew;
                }
            }
        }
        // Returns the field rather than annotaionsNew, so a caller whose query lost the race still
        // gets the stored list.
        return annotaions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAnnotaions() {
        // Locks the same monitor as the store in getAnnotaions, so a reset cannot interleave with
        // that check-and-set.
        annotaions = null;
    }


    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null when __setDaoSession was never called or was last called with null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // refresh reloads the persisted fields through the ItemDao. It does not touch the cached
        // annotaions list, which keeps its old contents until resetAnnotaions.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity. myDao is derived from the session right here, so the
        // two references are always set or cleared together.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getItemDao() : null;
    }
	
	
    /**
     * Marked transient, so serializers that honour the keyword skip the session references.
     */
    private transient ItemDao myDao;
    private transient DaoSession daoSession;

    /**
     * Cache for getAnnotaions: null means not yet loaded or reset. It has package access, so
     * same-package code can replace it without the lock.
     */
    List<Annotation> annotaions;

}
