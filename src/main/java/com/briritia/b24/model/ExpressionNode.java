/*
 * In-memory node of an expression tree, carrying a type, a string payload, a parent link,
 * selectable and selected flags, and an id unique within the process. Ids come from a static
 * counter shared by every instance. The first node built seeds that counter from the highest
 * elementId already stored in the ObjectBox box, so new ids continue after the stored ones.
 */
package com.briritia.b24.model;

import com.briritia.b24.entities.ExpressionElement;
import com.briritia.b24.entities.ExpressionElementInfo;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

public class ExpressionNode {

    private long id;
    // next id to hand out; seeded once from the highest stored element id
    private static long nextId = 0;

    public ExpressionNode(String type, String value, ExpressionNode parent, boolean selectable, boolean selected, Box<ExpressionElement> box) {
        // Seeding happens only while nextId is 0. With a highest stored elementId of 41, nextId
        // becomes 42, this node gets 42 and the next node gets 43. With an empty box nextId stays
        // 0, this node gets 0 and the counter moves to 1, so the box is not queried again.
        if(nextId == 0) {
            QueryBuilder<ExpressionElement> builder = box.query();
            builder.orderDesc(ExpressionElementInfo.elementIdProperty);
            ExpressionElement result = builder.build().findFirst();
            if(result != null) nextId = result.getElementId() + 1;
        }
        this.id = nextId++;
        this.type = type;
        this.value = value;
        this.parent = parent;
        this.selectable = selectable;
        this.selected = selected;
    }

    /**
     * Uses the same id seeding as the other constructor, and builds an empty operand with no
     * parent that starts selectable and selected.
     */
    public  ExpressionNode(Box<ExpressionElement> box) {
        if(nextId == 0) {
            QueryBuilder<ExpressionElement> builder = box.query();
            builder.orderDesc(ExpressionElementInfo.elementIdProperty);
            ExpressionElement result = builder.build().findFirst();
            if(result != null) nextId = result.getElementId() + 1;
        }
        this.id = nextId++;
        this.type = "operand";
        this.value = "";
        this.parent = null;
        this.selectable = true;
        this.selected = true;
    }

    public long getId() { return id; }

    public void setParent(ExpressionNode parent) { this.parent = parent; }

    public void setType(String type) { this.type = type; }

    public void setSelected(boolean selected) { this.selected = selected; }

    private String type;  // what type of node
    private String value; // the "payload" of the node

    private ExpressionNode parent;

    private boolean selectable;
    private boolean selected;

    public ExpressionNode getParent() {
        return parent;
    }

    public void setValue(String value) { this.value = value; }

    public String getType() { return type; }

    public String getValue() { return value; }

    public boolean isSelectable() { return selectable; }
    public boolean isSelected() { return selected; }

    /**
     * Shows only the parent's type and value rather than recursing up the tree, and ends with a
     * newline so that lists print one node per line.
     */
    @Override
    public String toString() {
        if(parent == null) return "ExpressionElement{" +
                "type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", parent=" + null +
                ", selectable=" + selectable +
                ", selected=" + selected +
                '}' + '\n';
        else return "ExpressionElement{" +
                "type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", parent=" + parent.getType() + "(" + parent.getValue() +
                "), selectable=" + selectable +
                ", selected=" + selected +
                '}' + '\n';
    }
}
