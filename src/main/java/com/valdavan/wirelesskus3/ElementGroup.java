/*
 * Stacks child measurement layers vertically in equal slots and forwards reset, hit tests and
 * selectability checks to them. Each added child receives an index taken from a pool of four ids,
 * 0 to 3, and removing a child returns its id to the pool. draw recomputes every child's region
 * from the static shared bounds on each call, so a child's slot depends on its list position, not
 * its id. The find methods scan the children for a flag and report the last child that has it.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Canvas;

import app.ultrasound.render.AnnotationScreen.CoordPoint;

import java.util.ArrayList;

public class ElementGroup extends SelectableLayer{
    protected ArrayList<SelectableLayer> children;
    /**
     * Static, so every group lays out its children from the same template, and setSharedBounds
     * changes it for all groups at once.
     */
    protected static Region sharedBounds = new Region(0,0,0,0);			//shared bounds of the children region in list
    /**
     * Free-id stack: the first freeIdCount entries are the available ids, and takeFreeId pops from
     * the end.
     */
    protected int freeIds[] = {0,1,2,3};
    protected int freeIdCount = 4;

    public static void setSharedBounds(Region b){
        sharedBounds = b;
    }

    @Override
    public void reset(){
        if (children != null){
            for (int i = 0; i < children.size(); i++){
                SelectableLayer element = children.get(i);
                element.reset();
            }
        }
    }

    @Override
    public void draw(Canvas canvas){
        if (children != null) {
            // Child i is drawn at the shared bounds moved down by i slot heights; with a height of
            // 60 the third child (i = 2) sits 120 px lower.
            Region bound = sharedBounds;
            float offset = bound.height;
            for (int i = 0; i < children.size(); i++) {
                SelectableLayer element = children.get(i);
                Region reg = bound.translate(0,offset * i);
                element.setRegion(reg);
                element.draw(canvas);
            }
        }
    }

    /**
     * The list is created on first use. A null element is ignored and takes no id; when the pool
     * is empty the child is still added, with index -1 from takeFreeId.
     */
    public void addChild(SelectableLayer element){
        if (children == null)
            children = new ArrayList<SelectableLayer>();
        if (element != null) {
            element.setIndex(takeFreeId());
            children.add(element);
        }
    }

    @Override
    public LayerItem hitTest(CoordPoint point){
        SelectableLayer result = null;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                SelectableLayer element = children.get(i);
                result = (SelectableLayer) element.hitTest(point);
                if (result != null)
                    break;
            }
        }
        return result;
    }

    /**
     * Matches by identity rather than equals and removes only the first match, recycling its id
     * before the removal.
     */
    public void removeChild(SelectableLayer element){
        if (element == null)
            return;
        if (children == null)
            return;
        for (int i = 0; i < children.size(); i++){
            SelectableLayer c = children.get(i);
            if (c == element){
                recycleId(element.getIndex());
                children.remove(i);
                break;
            }
        }
    }

    /**
     * Ids outside 0 to 3, and ids already in the free part of the pool, are ignored, so repeated
     * recycling adds no duplicate. With freeIds {0,1,2,3} and freeIdCount 2, recycling 3 writes it
     * to slot 2 and the count becomes 3.
     */
    public void recycleId(int id){
        if (id < 0 || id > 3)
            return;
        if (freeIdCount > 0) {
            for (int i = 0; i < freeIdCount; i++){
                if (id == freeIds[i])
                    return;
            }
        }
        freeIds[freeIdCount] = id;
        freeIdCount++;
    }

    @Override
    public boolean isSelectable(){
        // An absent or empty list counts as selectable; otherwise every child must be selectable.
        boolean res = true;
        if (children != null){
            for (int i = 0; i < children.size(); i++){
                SelectableLayer m = children.get(i);
                if (!m.isSelectable()) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    public void clearChildren(){
        // The id pool is refilled to all four ids only when a list exists, alongside clearing it.
        if (children != null) {
            children.clear();
            freeIds = new int[]{0,1,2,3};
            freeIdCount = 4;
        }
    }

    /**
     * This scan and the similar ones below keep overwriting m, so they return the last matching
     * child in list order, or null.
     */
    public SelectableLayer findActiveChild(){
        SelectableLayer m = null;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                SelectableLayer elt = children.get(i);
                if (elt.hasSecondMarker())
                    m = elt;
            }
        }
        return m;
    }

    public SelectableLayer findHoveredChild(){
        SelectableLayer m = null;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                SelectableLayer elt = children.get(i);
                if (elt.hasThirdMarker())
                    m = elt;
            }
        }
        return m;
    }

    public SelectableLayer findDraggedChild(){
        SelectableLayer m = null;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                SelectableLayer elt = children.get(i);
                if (elt.hasFourthMarker())
                    m = elt;
            }
        }
        return m;
    }

    public SelectableLayer findEditingChild(){
        SelectableLayer m = null;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                SelectableLayer elt = children.get(i);
                if (elt.hasAngle()){
                    m = elt;
                }
            }
        }
        return m;
    }

    public SelectableLayer findFocusedChild(){
        SelectableLayer m = null;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                SelectableLayer elt = children.get(i);
                if (elt.isDraggable()) {
                    m = elt;
                }
            }
        }
        return m;
    }

    public int childCount(){
        int count = 0;
        if (children != null)
            count = children.size();
        return count;
    }

    public int takeFreeId(){
        int id = -1;
        // Starting from a full pool, successive calls return 3, 2, 1, 0, then -1 once the pool is
        // empty.
        if (freeIdCount > 0) {
            freeIdCount--;
            id = freeIds[freeIdCount];
        }
        return id;
    }
}
