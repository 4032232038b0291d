package com.garsalor.diigomodule.database.model;

import com.garsalor.diigomodule.database.greenDao.DaoSession;
import com.garsalor.diigomodule.database.greenDao.ItemDao;

import org.greenrobot.greendao.DaoException;

/**
 * One highlight, sticky note or file annotation of an Item, keyed by annMD5. url names the owning
 * Item (the to-one relation behind getItem, and the join of Item.getAnnotaions). Every field is
 * boxed and may be null.
 */
public class Annotation {
	String annMD5;
	String content;
	String extra;
	String inlineContent;
	String url;
	Long annId;
	Integer type;
	Long createtime;
	Long updateTime;
	Integer userId;
	Integer actionId;
	Boolean isJobCancel;

	/**
	 * Arguments are assigned in declared field order, which is also the column order AnnotationDao
	 * reads them in.
	 */
	public Annotation(String annMD5, String content, String extra, String inlineContent, String url, Long annId, Integer type, Long createtime, Long updateTime, Integer userId, Integer actionId, Boolean isJobCancel) {
		this.annMD5 = annMD5;
		this.content = content;
		this.extra = extra;
		this.inlineContent = inlineContent;
		this.url = url;
		this.annId = annId;
		this.type = type;
		this.createtime = createtime;
		this.updateTime = updateTime;
		this.userId = userId;
		this.actionId = actionId;
		this.isJobCancel = isJobCancel;
	}

	public Annotation() {}

	public String getAnnMD5() {
		return annMD5;
	}

	public void setAnnMD5(String annMD5) {
		this.annMD5 = annMD5;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getInlineContent() {
		return inlineContent;
	}

	public void setInlineContent(String inlineContent) {
		this.inlineContent = inlineContent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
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

	/** To-one relationship, resolved on first access (and again after url changes). */
	public Item getItem() {
		String __key = this.url;
		if (item__resolvedKey == null || item__resolvedKey != __key) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ItemDao targetDao = daoSession.getItemDao();
			Item itemNew = targetDao.load(__key);
			synchronized (this) {
				item = itemNew;
				item__resolvedKey = __key;
			}
		}
		return item;
	}

	/** Sets the owning Item; url follows the item's url (null for no item). */
	public void setItem(Item item) {
		synchronized (this) {
			this.item = item;
			url = item == null ? null : item.getUrl();
			item__resolvedKey = url;
		}
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	/** Used to resolve relations; transient, so a deserialized Annotation comes back detached. */
	private transient DaoSession daoSession;

	private Item item;
	private transient String item__resolvedKey;

}
