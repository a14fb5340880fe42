/*
 * Manages transmitters, which are looked up by data tag, along with their per-project descriptions
 * and the unit catalogue. A transmitter is global, while a TransmitterDescription links one
 * transmitter to one project under a name; addTransmitterToProject and updateDescription check
 * that this name is not already used in the project. removeDescription uses its own
 * ProjectContentStore, built from the same app, to read the project's tiles. It refuses to unlink
 * a transmitter whose tag still appears in any tile expression. Several methods report their
 * outcome as numeric codes or booleans.
 */
package com.briritia.b24.repository;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.ProjectEntityInfo;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.TransmitterDescription;
import com.briritia.b24.entities.TransmitterDescriptionEntityInfo;
import com.briritia.b24.entities.TransmitterEntityInfo;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.entities.UnitEntityInfo;
import com.briritia.b24.model.SearchModel;
import com.briritia.b24.model.Tile;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class TransmitterStore {
    private Box<Transmitter> transmitters;
    private Box<TransmitterDescription> transmitterDescriptions;
    private Box<Project> projects;
    private Box<Unit> units;
    /**
     * Used only to load the tiles that removeDescription scans for tag references.
     */
    private ProjectContentStore projectStore;

    public TransmitterStore(BriritiaApp app) {
        this.transmitters = app.getTransmitterBox();
        this.transmitterDescriptions = app.getTransmitterDescriptionBox();
        this.projects = app.getProjectBox();
        this.units = app.getUnitBox();
        this.projectStore = new ProjectContentStore(app);
    }

    /**
     * Renames the description of transmitterId in projectId. When newDescription is already used
     * in the project, nothing is written: it returns 1 if the match's transmitter.getTargetId()
     * equals transmitterId and -1 otherwise. It returns 2 after saving. A description must already exist
     * for the pair, since descr is dereferenced without a check.
     */
    public int updateDescription(long projectId, long transmitterId, String newDescription) {

        TransmitterDescription descr = findDescription(projectId, transmitterId);

        TransmitterDescription existingDescription = findDescriptionByName(projectId, newDescription);
        if (existingDescription != null) {
            return ((existingDescription.transmitter.getTargetId() == transmitterId) ? 1 : -1);
        } else {
            descr.setDescription(newDescription);
            transmitterDescriptions.put(descr);
            return 2;
        }
    }

    /**
     * Returns the id that Box.put assigned, or the existing id for an entity already stored.
     */
    public long saveTransmitter(Transmitter transmitter) {
        return transmitters.put(transmitter);
    }

    /**
     * Links a stored transmitter to project under description. It returns -2 when no stored
     * transmitter has the tag, -1 when this transmitter already has a description in the project,
     * and -3 when the name is already taken there. All checks run before any write, so a failed
     * call changes nothing. On success it stamps the project's latest edit and returns the id of
     * the transmitter found by tag, via put.
     */
    public long addTransmitterToProject(Transmitter transmitter, String description, Project project) {
        Transmitter t = findTransmitterByName(transmitter.getDataTag());
        if (t == null) return -2;
        TransmitterDescription td = findDescription(project.getId(), transmitter.getId());
        if (td != null) return -1;
        TransmitterDescription td2 = findDescriptionByName(project.getId(), description);
        if (td2 != null) return -3;
        td = new TransmitterDescription();
        td.setDescription(description);
        td.project.setTarget(project);
        td.transmitter.setTarget(transmitter);
        transmitterDescriptions.put(td);
        project.setLatestEdit(new Date());
        projects.put(project);
        return transmitters.put(t);
    }

    /**
     * Returns the id of the transmitter with the model's data tag. It creates one with the model's
     * tag and unit only when none matches, so repeated calls with the same tag return the same id.
     */
    public long registerTransmitter(SearchModel model) {
        Transmitter trans = findTransmitterByName(model.getDataTag());
        if (trans == null) {
            trans = new Transmitter();
            trans.setDataTag(model.getDataTag());
            trans.setUnit(model.getUnit());
            return transmitters.put(trans);
        }
        return trans.getId();
    }

    /**
     * Looks for a stored tag equal to name in lower case or in upper case and returns the first
     * hit, or null. For name "Lc1" the two forms are "lc1" and "LC1". A null name throws at
     * toLowerCase.
     */
    public Transmitter findTransmitterByName(String name) {
        QueryBuilder<Transmitter> transQ = transmitters.query();
        transQ.equal(TransmitterEntityInfo.dataTagProperty, name.toLowerCase());
        // or() joins the conditions on either side; without it ObjectBox would require both to
        // hold.
        transQ.or();
        transQ.equal(TransmitterEntityInfo.dataTagProperty, name.toUpperCase());
        Query<Transmitter> transQuery = transQ.build();
        return transQuery.findFirst();
    }

    /**
     * ObjectBox ANDs consecutive conditions, so both ids must match. It returns the first match,
     * or null.
     */
    public TransmitterDescription findDescription(long projectId, long transmitterId) {
        QueryBuilder<TransmitterDescription> descrQ = transmitterDescriptions.query();
        descrQ.equal(TransmitterDescriptionEntityInfo.projectIdProperty, projectId);
        descrQ.equal(TransmitterDescriptionEntityInfo.transmitterIdProperty, transmitterId);
        Query<TransmitterDescription> descrQuery = descrQ.build();
        return descrQuery.findFirst();
    }

    public TransmitterDescription findDescriptionByName(long projectId, String description) {
        QueryBuilder<TransmitterDescription> descrQ = transmitterDescriptions.query();
        descrQ.equal(TransmitterDescriptionEntityInfo.projectIdProperty, projectId);
        descrQ.equal(TransmitterDescriptionEntityInfo.descriptionProperty, description);
        Query<TransmitterDescription> descrQuery = descrQ.build();
        return descrQuery.findFirst();
    }

    /**
     * The tag must name a stored transmitter, because the result of findTransmitterByName is
     * dereferenced without a check.
     */
    public TransmitterDescription findDescriptionByTransmitterName(long projectId, String dataTag) {
        QueryBuilder<TransmitterDescription> descrQ = transmitterDescriptions.query();
        descrQ.equal(TransmitterDescriptionEntityInfo.projectIdProperty, projectId);
        descrQ.equal(TransmitterDescriptionEntityInfo.transmitterIdProperty, findTransmitterByName(dataTag).getId());
        Query<TransmitterDescription> descrQuery = descrQ.build();
        return descrQuery.findFirst();
    }

    /**
     * Returns the first unit whose name equals unitName, or null.
     */
    public Unit findUnit(String unitName) {
        QueryBuilder<Unit> unitQ = units.query();
        unitQ.equal(UnitEntityInfo.nameProperty, unitName);
        Query<Unit> unitQuery = unitQ.build();
        return unitQuery.findFirst();
    }

    /**
     * Returns false, with nothing removed, when the transmitter or the project does not exist or
     * when the tag is still used in a tile expression. Otherwise it removes the pair's description
     * and returns true.
     */
    public boolean removeDescription(long projectId, long transmitterId) {

        QueryBuilder<Transmitter> transQ = transmitters.query();
        transQ.equal(TransmitterEntityInfo.idProperty, transmitterId);
        Query<Transmitter> transQuery = transQ.build();
        Transmitter trans = transQuery.findFirst();
        if (trans == null) return false;

        QueryBuilder<Project> projectQ = projects.query();
        projectQ.equal(ProjectEntityInfo.idProperty, projectId);
        Query<Project> projectQuery = projectQ.build();
        Project project = projectQuery.findFirst();
        if (project == null) return false;

        // a transmitter still referenced in an expression of the project cannot be removed
        List<Tile> items = projectStore.loadProjectItems(project);
        // The match ignores case on both sides: tag "LC1" becomes "#lc1" and blocks an expression
        // such as "#LC1 * 2". The tag must end there, so "#lc10" does not match it. Every tile's
        // getExpression() must be non-null.
        Pattern transmitterTag = Pattern.compile(Pattern.quote("#" + trans.getDataTag().toLowerCase()) + "(?!\\w)");
        for (Tile item : items) {
            if (transmitterTag.matcher(item.getExpression().toLowerCase()).find()) return false;
        }

        TransmitterDescription description = findDescription(projectId, transmitterId);
        transmitterDescriptions.remove(description);

        return true;
    }

    /**
     * Looks units up by name first and by symbol second. On a name hit, the whole group of the
     * first match is returned with the exact-name unit first. On a symbol hit, the group is
     * returned the same way with the unit of that symbol first.
     */
    public List<Unit> listUnits(String searchString) {
        List<Unit> result = new ArrayList<>();

        QueryBuilder<Unit> unitQ = units.query();
        unitQ.equal(UnitEntityInfo.nameProperty, searchString);
        Query<Unit> unitQuery = unitQ.build();
        List<Unit> unitsData = unitQuery.find();
        if (!unitsData.isEmpty()) {
            String group = unitsData.get(0).getGroup();
            QueryBuilder<Unit> unitGroupQ = units.query();
            unitGroupQ.equal(UnitEntityInfo.groupProperty, group);
            Query<Unit> unitGroupQuery = unitGroupQ.build();
            unitsData = unitGroupQuery.find();
            for (Unit x : unitsData) {
                if (x.getName().equals(searchString)) {
                    // The loop breaks straight after removing x from the list it iterates, so
                    // iteration never continues over the changed list.
                    unitsData.remove(x);
                    result.add(x);
                    result.addAll(unitsData);
                    break;
                }
            }
        }
        // If the name query matched but no unit in that group has exactly that name, result stays
        // empty and the symbol search runs instead.
        if (!result.isEmpty()) return result;

        unitQ = units.query();
        unitQ.equal(UnitEntityInfo.symbolProperty, searchString);
        unitQuery = unitQ.build();
        unitsData = unitQuery.find();
        if (!unitsData.isEmpty()) {
            String group = unitsData.get(0).getGroup();
            QueryBuilder<Unit> unitGroupQ = units.query();
            unitGroupQ.equal(UnitEntityInfo.groupProperty, group);
            Query<Unit> unitGroupQuery = unitGroupQ.build();
            unitsData = unitGroupQuery.find();
        }

        // This runs even when the symbol query found nothing; unitsData is then empty and an empty
        // list is returned. For example, in a group [A, B, C] where B's symbol equals
        // searchString, the result is [B, A, C].
        for (Unit x : unitsData) {
            if (x.getSymbol().equals(searchString)) {
                unitsData.remove(x);
                result.add(x);
                result.addAll(unitsData);
                break;
            }
        }

        return result;
    }
}
