/*
 * Static helpers for transmitter expressions. They find where a colour or icon resource sits in
 * the app's lists, format numbers for display, and turn the app's current expression nodes into
 * text, into the transmitters they name, or into an independent copy. A node typed "transmitter"
 * holds a transmitter name as its value. The helpers mark that name with '#', replace it with its
 * quoted description, or resolve it through a TransmitterStore.
 */
package com.briritia.b24;

import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.repository.TransmitterStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransmitterUtils {
    public static int indexOfColorResId(BriritiaApp ctx, int value) {
        List<Integer> colorResIds = ctx.getColorResIds();
        for (int i = 0; i < colorResIds.size(); i++) {
            if (value == colorResIds.get(i))
                return i;
        }
        // An unknown value also returns 0, so a miss cannot be told apart from a match on the
        // first entry.
        return 0;
    }

    public static String formatDecimal(final double value, final int decimalPlaces) {
        // Locale.UK makes '.' the separator the trimming below looks for. Example: (2.5, 3) gives
        // "2.500", trimmed to "2.5"; (3.0, 2) gives "3.00", then "3.", then "3".
        String s = String.format(Locale.UK, "%." + decimalPlaces + "f", value);
        // With 0 decimal places there is no '.', so trailing zeros of the whole number are kept.
        if (s.indexOf('.') == -1) {
            return s;
        }

        for (int i = s.length() - 1; i >= 0; i--) {
            final char c = s.charAt(i);
            if (c != '0') {
                s = s.substring(0, i + 1);
                break;
            }
        }

        if (s.charAt(s.length() - 1) == '.') {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static String buildPathString(BriritiaApp ctx) {
        String path = "";
        List<ExpressionNode> nodes = ctx.getExpressionNodes();
        for (ExpressionNode e : nodes)
            path = (e.getType().equals("transmitter") ? path + "#" : path) + e.getValue();
        return path;
    }

    public static String formatSelection(List<ExpressionNode> sel, BriritiaApp ctx, Project project) {
        String text = "";
        for (ExpressionNode node : sel) {
            if (node.getType().equals("transmitter")) {
                // Looks up the description by transmitter name within the given project, using a
                // new store for each transmitter node.
                text += "\"" + new TransmitterStore(ctx).findDescriptionByTransmitterName(project.getId(), node.getValue()).getDescription() + "\"";
            } else
                text += node.getValue();
        }
        return text;
    }

    public static int indexOfIconResId(BriritiaApp ctx, int value) {
        List<Integer> icons = ctx.getIconResIds();
        for (int i = 0; i < icons.size(); i++) {
            if (value == icons.get(i))
                return i;
        }
        // An unknown value also returns 0, the same as a match on the first icon.
        return 0;
    }

    public static List<Transmitter> getTransmitters(BriritiaApp ctx) {
        List<ExpressionNode> nodes = ctx.getExpressionNodes();
        List<Transmitter> transmitters = new ArrayList<>();
        TransmitterStore ts = new TransmitterStore(ctx);
        for (ExpressionNode e : nodes) {
            if (e.getType().equals("transmitter")) {
                // Keeps expression order and repeats, so a transmitter named twice appears twice.
                // The lookup is by name alone, not by project.
                Transmitter t = ts.findTransmitterByName(e.getValue());
                transmitters.add(t);
            }
        }
        return transmitters;
    }

    /**
     * A copy of an expression, node by node, that later edits of the original leave alone. As in
     * ProjectContentStore.loadExpressions, each node's parent comes before it in the list.
     */
    public static List<ExpressionNode> copyExpressionNodes(List<ExpressionNode> nodes, BriritiaApp ctx) {
        List<ExpressionNode> copy = new ArrayList<>();
        for (ExpressionNode e : nodes) {
            // The parent's copy sits at the parent's index in nodes. It already exists because
            // parents come first. A parent missing from nodes gives index -1, and get throws.
            ExpressionNode parent = e.getParent() == null ? null : copy.get(nodes.indexOf(e.getParent()));
            copy.add(new ExpressionNode(e.getType(), e.getValue(), parent, e.isSelectable(), e.isSelected(), ctx.getExpressionElementBox()));
        }
        return copy;
    }

}
