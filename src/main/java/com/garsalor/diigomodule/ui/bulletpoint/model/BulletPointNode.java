/*
 * Holds outline bullet points as an in-memory tree and maps between nodes and the flat rows of
 * what is visible. A root, built from an outliner id, has client id 0 and mTemRoot set. Each node
 * keeps a parent link, mParentClientId and a child list kept sorted by mPosition, a double key;
 * inserting at an index picks a key halfway between the neighbours. calShowSize,
 * getChildByShowPosition and getPositionForNode all count visible rows: a node plus the
 * descendants of expanded nodes, with nodes whose mTemRoot is set counted as expanded.
 */
package com.garsalor.diigomodule.ui.bulletpoint.model;

import android.text.TextUtils;

import com.garsalor.diigomodule.database.model.BulletPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BulletPointNode {

    public BulletPointNode mParent;
    public List<BulletPointNode> mChildrens;
    private boolean isRoot;
    public boolean mTemRoot;
    public Integer mOutlinerId;
    public Long mBulletServerId;
    public Long mBulletClientId;
    public Integer mStatus;
    public Integer mContributorId;
    public String mDesc;
    public String mContent;
    public Boolean mExpand;
    public String mExtra;
    public double mPosition;
    public String mGarsalorItems;

    private int index;
    public Long mParentClientId;

    /**
     * Client and server ids both take bp.getId(), and a null expand flag becomes false. A null bp
     * leaves every field unset, including mChildrens.
     */
    public BulletPointNode(BulletPoint bp) {
        if (bp == null) return;
        mBulletClientId = bp.getId();
        mBulletServerId = bp.getId();
        mOutlinerId = bp.getOutlinerId().intValue();
        mStatus = bp.getStatus();
        mContributorId = bp.getContributor_id();
        mDesc = bp.getDesc();
        mContent = bp.getContent();
        mExpand = bp.getExpand() == null ? false: bp.getExpand();
        mExtra = bp.getExtra();
        mParentClientId = bp.getParentId();
        mPosition = bp.getPosition();
        isRoot = false;
        mTemRoot = false;
        mChildrens = new ArrayList<>();
    }

    public BulletPointNode(String content, long id) {
        this.mContent = content;
        this.isRoot = false;
        this.mTemRoot = false;
        this.mExpand = false;
        mChildrens = new ArrayList<>();
        mBulletClientId = id;
    }

    public boolean isRoot() {
        return isRoot;
    }

    /**
     * A direct child of a temporary root is level 1 and its child is level 2. The parent chain
     * must reach a node with mTemRoot set, or this throws NullPointerException.
     */
    public int getBulletPointLevel() {
        if (mParent.mTemRoot) return 1;
        else return 1 + mParent.getBulletPointLevel();
    }

    /**
     * Counts this node's visible rows, itself included. Example: an expanded node with a collapsed
     * child A that has two children, and an expanded child B with one child, gives 1 + 1 + 2 = 4.
     */
    public int calShowSize() {
        if ((!mExpand && mTemRoot == false) || mChildrens.size() == 0) { // 如果自己不打开 或者没有字节点 只返回自己
            return 1;
        }
        int showSize = 1;
        for (int i = 0; i < mChildrens.size(); i++) {
            BulletPointNode node  = mChildrens.get(i);
            if (node.mExpand && node.mChildrens.size() > 0) {
                showSize += node.calShowSize();
            }else {
                showSize += 1;
            }
        }
        return showSize;
    }

    public boolean isBookmarkContent() {
        return !TextUtils.isEmpty(mGarsalorItems);
    }

    /**
     * Matches this node itself as well as any descendant, depth-first; nodeId must not be null.
     */
    public boolean checkHaveChild(Long nodeId) {
        if (mBulletClientId != null && mBulletClientId.longValue() == nodeId.longValue()) return true;
        for (int i = 0; i < mChildrens.size(); i++) {
            // every child branch is followed
            if (mChildrens.get(i).checkHaveChild(nodeId)) return true;
        }
        return false;
    }

    /**
     * Walks only the ancestors above this node, comparing client ids, and stops before a temporary
     * root, so the root never counts as a match.
     */
    public boolean isInChildOf(BulletPointNode parentNode) {
        BulletPointNode current = this.mParent;
        while (current != null && !current.mTemRoot) {
            if (current.mBulletClientId.equals(parentNode.mBulletClientId)) {
                return true;
            }else {
                current = current.mParent;
            }
        }
        return false;
    }

    /**
     * Returns the previous sibling. getIndexChild gives 0 for an absent id, so both the first
     * child and an unlisted node give null.
     */
    public BulletPointNode getBrotherNode() {
        int index = mParent.getIndexChild(mBulletClientId);
        if (index > 0) {
            return mParent.mChildrens.get(index-1);
        }
        return null;
    }

    /**
     * position is a zero-based row among visible descendants, not counting this node, and is valid
     * from 0 to calShowSize()-2. The first branch covers the case where every child is one row.
     * Otherwise each child's row count is subtracted until the position falls inside a child's
     * block, then the search recurses with position-1 because the child itself is that block's row
     * 0. Example: children A (A, a1, a2) and B; position 2 gives a2 and position 3 gives B.
     */
    public BulletPointNode getChildByShowPosition(int position) {
        if (position >= calShowSize()-1|| position < 0)return null;
        if (calShowSize() == mChildrens.size()+1) {
            return mChildrens.get(position);
        }

        for (int i = 0;i < mChildrens.size();i++) {
            BulletPointNode childNode = mChildrens.get(i);
            if (position == 0) return childNode;
            int hCount = childNode.calShowSize();
            if (hCount > position) {
                return childNode.getChildByShowPosition(position-1);
            }else {
                position -= hCount;
            }
        }
        return null;
    }
    /**
     * Compares by numeric value; returns the first match found depth-first, or null.
     */
    public BulletPointNode findNodeChildBy(long clientId) {
        if (mBulletClientId != null && mBulletClientId == clientId)
            return this;
        for (int i = 0;i < mChildrens.size();i++) {
            BulletPointNode childNode = mChildrens.get(i);
            BulletPointNode subNode = childNode.findNodeChildBy(clientId);
            if (subNode != null) {
                return subNode;
            }
        }
        return null;
    }

    /**
     * With startPosition 0 on the root, this returns the target's zero-based visible row, the same
     * numbering getChildByShowPosition uses. Example: root children A (expanded, child a1) and B:
     * a1 gives 1 and B gives 2. A target under a collapsed node gives that node's row plus one,
     * and an id that is not found gives startPosition.
     */
    public int getPositionForNode(long clientId,int startPosition) {
        if (mBulletClientId != null && mBulletClientId == clientId)
            return startPosition-1;
        int currentPosition = startPosition;
        if (mExpand || mTemRoot) {
            for (int i = 0;i < mChildrens.size();i++) {
                BulletPointNode childNode = mChildrens.get(i);
                BulletPointNode subNode = childNode.findNodeChildBy(clientId);
                if (subNode != null) return childNode.getPositionForNode(clientId,currentPosition+1);
                currentPosition += childNode.calShowSize();
            }
        }
        return startPosition;
    }

    /**
     * First matching index, or 0 when no child matches, which looks the same as the first child.
     */
    public int getIndexChild(long nodeClientId) {
        int selectedIndex = 0;
        for (int i = 0;i < mChildrens.size();i++) {
            BulletPointNode childNode = mChildrens.get(i);
            if (childNode.mBulletClientId.longValue() == nodeClientId) {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    /**
     * Needs a parent; the node's own children stay attached to it.
     */
    public void removeFrom() {
        mParent.mChildrens.remove(this);
        mParent = null;
        mParentClientId = null;
    }
    // root
    public BulletPointNode(long outlinerId) {
        // Client id 0 marks the root, and its children copy it into mParentClientId.
        this.mOutlinerId = (int)outlinerId;
        mChildrens = new ArrayList<>();
        this.isRoot = true;
        this.mExpand = true;
        mTemRoot = true;
        mBulletClientId = 0L;
    }

    /**
     * Reparents the node but keeps its existing mPosition, so sorting places it by its old key
     * rather than at the end.
     */
    public void addChildNode(BulletPointNode node) {
        if (node == null) return;
        if (node.mParent != null) {
            // detach from the previous parent
            node.mParent.mChildrens.remove(node);
        }
        node.mParent = this;
        node.mParentClientId = mBulletClientId;
        mChildrens.add(node);
        sortChilrens(mChildrens);
    }

    /**
     * The index is clamped to the list size. A negative index ends the call after the detach,
     * without attaching the node here.
     */
    public void addChildNodeIn(BulletPointNode node, int index) {
        if (index > mChildrens.size()) {
            index = mChildrens.size();
        }
        if (node.mParent != null) {
            // detach from the previous parent
            node.mParent.mChildrens.remove(node);
        }
        if (index < 0) return;
        node.mParent = this;
        node.mParentClientId = mBulletClientId;
        // The key is computed before the add, while the node is out of the list, so the neighbours
        // are the children around index.
        node.mPosition = getInsertPosition(index);
        mChildrens.add(node);
        revaluePosition();;
        // Sorting moves the node from the end of the list to the place its midpoint key gives it.
        sortChilrens(mChildrens);
    }

    /**
     * addChildNodeIn does the detaching, key choice and sorting even when destNode is already the
     * parent.
     */
    public void moveToNode(BulletPointNode destNode,int index) {
        if (destNode != mParent) {
            mParent.mChildrens.remove(this);
        }
        this.mParentClientId = destNode.mBulletClientId;
        destNode.addChildNodeIn(this,index);
        revaluePosition();
    }

    /**
     * Example with child keys 1 and 2: index 0 gives (1+0)/2 = 0.5, index 1 gives 1.5, and index 2
     * gives 2+1 = 3; an empty list gives 1.
     */
    private double getInsertPosition(int chooseIndex) {
        if (chooseIndex > mChildrens.size()) {
            chooseIndex = mChildrens.size();
        }
        if (chooseIndex < 0) chooseIndex = 0;
        if (mChildrens.size() == 0) return 1;
        if (chooseIndex == mChildrens.size()) return mChildrens.get(chooseIndex-1).mPosition+1;
        double current = mChildrens.get(chooseIndex).mPosition;
        // Before the first child the lower bound is 0, so repeated inserts at the front halve the
        // key toward 0.
        double last = 0;
        if (chooseIndex - 1 >= 0)
        last = mChildrens.get(chooseIndex-1).mPosition;
        return  (current+last) / 2;
    }

    private void revaluePosition() {
        for (int  i = 0;i < mChildrens.size(); i++) {
            BulletPointNode childNode = mChildrens.get(i);
            childNode.index = i;
        }
    }

    /**
     * Collections.sort is stable, so children with equal keys keep their list order and a newly
     * added node goes after them.
     */
    private void sortChilrens(List<BulletPointNode> nodes) {
        Collections.sort(nodes, new Comparator<BulletPointNode>() {
            @Override
            public int compare(BulletPointNode moni, BulletPointNode another) {
                if(moni.mPosition > another.mPosition){
                    return 1;
                }
                if(moni.mPosition == another.mPosition){
                    return 0;
                }
                return -1;
            }
        });
    }
}
