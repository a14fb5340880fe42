/*
 * Describes the stored schema for ten entities to ObjectBox and returns a store builder that holds
 * both that schema and each entity's Java binding. createModel first calls buildSchemaBytes, which
 * feeds every entity, property, flag and relation into a ModelBuilder and serialises the result to
 * bytes. Those bytes seed a BoxStoreBuilder, and the ten EntityInfo singletons are then registered
 * on it. Each entity and property carries a pair of a small number and a long unique id, and these
 * pairs, names and types have to agree with the matching EntityInfo classes, such as
 * ProjectEntityInfo. The caller gets the builder back unbuilt and opens the store from it.
 */
package com.briritia.b24.entities;

import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Generated database schema.
 *
 */
public class ModelDefinition {

    /**
     * Static and holds no state between calls. Each call builds a new schema byte array from a new
     * ModelBuilder and wraps it in a new BoxStoreBuilder, so two calls give two independent
     * builders. Nothing here opens a store.
     */
    public static io.objectbox.BoxStoreBuilder createModel() {
        // The schema bytes must exist before the store builder, because BoxStoreBuilder takes them
        // in its constructor and there is no later step that adds them.
        byte[] bytes = buildSchemaBytes();
        io.objectbox.BoxStoreBuilder modelBuilder = new io.objectbox.BoxStoreBuilder(bytes);

        // Registration follows the same order as the entity blocks in buildSchemaBytes, Chart
        // through Unit.
        modelBuilder.entity(ChartInfo.instance);
        modelBuilder.entity(ExpressionElementInfo.instance);
        modelBuilder.entity(GaugeEntityInfo.instance);
        modelBuilder.entity(IndicatorEntityInfo.instance);
        modelBuilder.entity(MetricEntityInfo.instance);
        // ProjectEntityInfo.instance reports entity number 1 and property numbers 1 to 6. These
        // are the same numbers the "Project" block in buildSchemaBytes declares, which is how the
        // Java binding and the schema line up for this entity.
        modelBuilder.entity(ProjectEntityInfo.instance);
        modelBuilder.entity(TankEntityInfo.instance);
        modelBuilder.entity(TransmitterEntityInfo.instance);
        modelBuilder.entity(TransmitterDescriptionEntityInfo.instance);
        modelBuilder.entity(UnitEntityInfo.instance);
        // The builder is returned without calling build, so store configuration and opening stay
        // with the caller.
        return modelBuilder;
    }

    /**
     * Declares each entity block in turn on one ModelBuilder and returns its serialised form. Each
     * pair passed to an id call is a small int number followed by a long unique id. ObjectBox uses
     * the long to recognise an entity or property in an existing database, so changing it makes
     * the item look new rather than renamed.
     */
    private static byte[] buildSchemaBytes() {
        io.objectbox.ModelBuilder builder = new io.objectbox.ModelBuilder();

        // The pair (13 with its uid) is exactly ExpressionElement's entity pair. Entity numbers in
        // use are 1, 4 to 8 and 10 to 13, so 13 is the highest. A new entity would take a number
        // above it, and this call would change with it.
        builder.lastEntityId(13, 1534612104744473359L);
        // Repeats the indexId pair of Indicator's displayUnitId, which is the highest of all
        // relation indexId numbers (3 up to 26). A new relation numbered above 26 would need this updated.
        builder.lastIndexId(26, 4008601034485301359L);
        builder.lastRelationId(3, 4775814508986475287L);

        io.objectbox.ModelBuilder.EntityBuilder entityBuilder;
        // Reassigned by every entityBuilder.property call. The id, flags and indexId calls that
        // follow always configure the most recently created property, so they must stay directly
        // after their property call and before the next one.
        io.objectbox.ModelBuilder.PropertyBuilder propertyBuilder;

        // Each entity's lastPropertyId pair repeats the pair of its highest-numbered property. Here
        // that is update2 with 19. The same rule holds in every block below, so adding a property
        // with a higher number means changing that block's lastPropertyId call as well.
        entityBuilder = builder.entity("Chart");
        // Chart is entity number 5. Entity numbers are model-wide, so no other builder.entity call
        // in this method may reuse 5.
        entityBuilder.id(5, 8229806508369733309L);
        entityBuilder.lastPropertyId(19, 2111140599661164353L);

        // USE_NO_ARG_CONSTRUCTOR is set immediately before the id property in every entity.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // The property types line up with the field types in ProjectEntityInfo: Long for the long
        // id, String, Int and Date.
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        // Property numbers are counted per entity, which is why every entity below also gives its
        // id property number 1. Only the long uid tells these id properties apart.
        propertyBuilder.id(1, 8145859355430094801L);
        // ID marks the id properties. NOT_NULL appears on the numeric and boolean
        // properties and never on string or date properties.
        propertyBuilder.flags(PropertyFlags.ID);

        propertyBuilder = entityBuilder.property("title", PropertyType.String);
        propertyBuilder.id(2, 7077385525479565892L);

        propertyBuilder = entityBuilder.property("expression", PropertyType.String);
        propertyBuilder.id(3, 3063520048671524871L);

        // Declaration order is not numeric order here: after 1, 2 and 3 comes 18, then 6 and 7.
        // Chart uses the numbers 1 to 3, 6, 7, 9, 11 to 15 and 17 to 19, so 4, 5, 8, 10 and 16
        // belong to no Chart property.
        propertyBuilder = entityBuilder.property("unknownDisplayUnitName", PropertyType.String);
        propertyBuilder.id(18, 1106041915772882409L);

        // YAxisMin and YAxisMax are Double columns flagged NOT_NULL, the same shape as min and max
        // in Gauge and Tank, but under Chart's own property numbers.
        propertyBuilder = entityBuilder.property("YAxisMin", PropertyType.Double);
        propertyBuilder.id(6, 5473382281528482718L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("YAxisMax", PropertyType.Double);
        propertyBuilder.id(7, 8460508431724649241L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        // update is an Int and update2 a Double. They are separate columns with separate numbers,
        // 15 and 19, so a value written to one never appears in the other.
        propertyBuilder = entityBuilder.property("update", PropertyType.Int);
        propertyBuilder.id(15, 4043967769726174209L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("update2", PropertyType.Double);
        propertyBuilder.id(19, 2111140599661164353L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("numberOfPoints", PropertyType.Int);
        propertyBuilder.id(9, 4665389167427696933L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("traceColour", PropertyType.Int);
        propertyBuilder.id(17, 2385128928552821569L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("dashboardPosition", PropertyType.Int);
        propertyBuilder.id(12, 2246960654479452239L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        // A relation names its target entity, here "Unit", and that name must match an entity
        // declared by builder.entity in this method. Every relation carries the same four flags and a second
        // pair set through indexId, which is numbered separately from the property numbers.
        propertyBuilder = entityBuilder.property("sourceUnitId", "Unit", "sourceUnit", PropertyType.Relation);
        propertyBuilder.id(13, 5028932221737940449L);
        // VIRTUAL marks a property with no field of its own in the Java class. INDEXED gives it an
        // index for lookups by target id. INDEX_PARTIAL_SKIP_ZERO keeps rows whose target id is 0,
        // meaning no target is set, out of that index.
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        // Index numbers come from one model-wide sequence, separate from property numbers. No two
        // relations anywhere in this method may share one, even in different entities.
        propertyBuilder.indexId(10, 4744544689002706019L);

        // Chart links to Unit twice, once through sourceUnit and once through displayUnit. Each
        // link needs its own property number and its own index number, even though both point at
        // the same target entity.
        propertyBuilder = entityBuilder.property("displayUnitId", "Unit", "displayUnit", PropertyType.Relation);
        propertyBuilder.id(14, 873834549959249155L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(11, 3117230041815063911L);

        // Six entities carry a projectId relation of this same shape: Chart, Gauge, Indicator,
        // Metric, Tank and TransmitterDescription. Their index numbers are 3, 4, 5, 6, 7 and 8, in
        // that order.
        propertyBuilder = entityBuilder.property("projectId", "Project", "project", PropertyType.Relation);
        propertyBuilder.id(11, 5553124112145770189L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(3, 7922570464715011783L);

        // Every entity block ends with entityDone() before the next builder.entity(name) starts
        // one, including the final Unit block.
        entityBuilder.entityDone();
        entityBuilder = builder.entity("ExpressionElement");
        entityBuilder.id(13, 1534612104744473359L);
        // 15 is tankId's pair, the last relation declared in this block. ExpressionElement uses
        // the numbers 1 to 6 and 8 to 15, so 7 belongs to no property here.
        entityBuilder.lastPropertyId(15, 8359057710534417550L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 4353726062977418995L);
        propertyBuilder.flags(PropertyFlags.ID);

        // elementId is a plain Long column, not a relation. It has NOT_NULL but neither VIRTUAL
        // nor an index, so lookups by it get no index support.
        propertyBuilder = entityBuilder.property("elementId", PropertyType.Long);
        propertyBuilder.id(9, 3740491905725717081L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        // order, selectable and selected are stored as NOT_NULL primitives. type, value and
        // tileType are Strings with no flags.
        propertyBuilder = entityBuilder.property("order", PropertyType.Int);
        propertyBuilder.id(2, 7392597489295017888L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("type", PropertyType.String);
        propertyBuilder.id(3, 5626173048465168912L);

        propertyBuilder = entityBuilder.property("value", PropertyType.String);
        propertyBuilder.id(4, 3007458680728161552L);

        propertyBuilder = entityBuilder.property("selectable", PropertyType.Bool);
        propertyBuilder.id(5, 6561355400987992388L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("selected", PropertyType.Bool);
        propertyBuilder.id(6, 2457226787226329729L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("tileType", PropertyType.String);
        propertyBuilder.id(10, 5184080412459780350L);

        // parentId targets ExpressionElement itself, so one element can point at another element
        // of the same entity. A parentId of 0 means no parent and stays out of the index.
        propertyBuilder = entityBuilder.property("parentId", "ExpressionElement", "parent", PropertyType.Relation);
        propertyBuilder.id(8, 9049139291479973873L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        // ExpressionElement's relation indexId numbers run consecutively from 17 to 22 across its six
        // relations.
        propertyBuilder.indexId(17, 7172855877261895830L);

        // This relation and the four after it each point at a different owner entity: Chart,
        // Gauge, Indicator, Metric and Tank. The schema lets any of them be set at the same time;
        // nothing declared here limits an element to one owner.
        propertyBuilder = entityBuilder.property("chartId", "Chart", "chart", PropertyType.Relation);
        propertyBuilder.id(11, 6513107201485613038L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(18, 8167273837274577310L);

        propertyBuilder = entityBuilder.property("gaugeId", "Gauge", "gauge", PropertyType.Relation);
        propertyBuilder.id(12, 402899054355674217L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(19, 8138966977209169800L);

        propertyBuilder = entityBuilder.property("indicatorId", "Indicator", "indicator", PropertyType.Relation);
        propertyBuilder.id(13, 8982686701820775466L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(20, 7423060512476018704L);

        propertyBuilder = entityBuilder.property("metricId", "Metric", "metric", PropertyType.Relation);
        propertyBuilder.id(14, 1360233486075595676L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(21, 6093204865406413670L);

        propertyBuilder = entityBuilder.property("tankId", "Tank", "tank", PropertyType.Relation);
        propertyBuilder.id(15, 8359057710534417550L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(22, 5748718577245176768L);

        entityBuilder.entityDone();
        entityBuilder = builder.entity("Gauge");
        entityBuilder.id(6, 9012211250891318803L);
        // 18 is unknownDisplayUnitName's pair: it is declared fourth but numbered highest. Gauge
        // uses the numbers 1 to 3, 6, 7 and 9 to 18, so 4, 5 and 8 are not used.
        entityBuilder.lastPropertyId(18, 8712656377945441342L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 1202970412868718267L);
        propertyBuilder.flags(PropertyFlags.ID);

        propertyBuilder = entityBuilder.property("title", PropertyType.String);
        propertyBuilder.id(2, 4616428099093938284L);

        propertyBuilder = entityBuilder.property("expression", PropertyType.String);
        propertyBuilder.id(3, 47342531505677331L);

        propertyBuilder = entityBuilder.property("unknownDisplayUnitName", PropertyType.String);
        propertyBuilder.id(18, 8712656377945441342L);

        propertyBuilder = entityBuilder.property("min", PropertyType.Double);
        propertyBuilder.id(6, 1433552616336297166L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("max", PropertyType.Double);
        propertyBuilder.id(7, 3981350676271961388L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        // Gauge, Indicator, Metric and Tank each declare the same five properties: three Int
        // colours and two Double thresholds, all NOT_NULL. The numbers differ per entity: 13 to 17
        // here, 9 to 13 in Indicator, 14 to 18 in Metric and 11 to 15 in Tank.
        propertyBuilder = entityBuilder.property("lowIndicatorColour", PropertyType.Int);
        propertyBuilder.id(13, 1557251896621886213L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("middleIndicatorColour", PropertyType.Int);
        propertyBuilder.id(14, 7993411338533945563L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("highIndicatorColour", PropertyType.Int);
        propertyBuilder.id(15, 5059729607696659638L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("lowToMiddleThreshold", PropertyType.Double);
        propertyBuilder.id(16, 1791447517127548773L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("middleToHighThreshold", PropertyType.Double);
        propertyBuilder.id(17, 2737694211952325988L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("dashboardPosition", PropertyType.Int);
        propertyBuilder.id(10, 7412689349029205360L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("sourceUnitId", "Unit", "sourceUnit", PropertyType.Relation);
        propertyBuilder.id(11, 2067470165350191511L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        // The Unit relations take index numbers in pairs per entity: Chart 10 and 11, Gauge 12 and
        // 13, Metric 14 and 15, Tank 23 and 24, Indicator 25 and 26. Index number 16 belongs to no
        // relation in this method.
        propertyBuilder.indexId(12, 1337720011264804257L);

        propertyBuilder = entityBuilder.property("displayUnitId", "Unit", "displayUnit", PropertyType.Relation);
        propertyBuilder.id(12, 882308475634399933L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(13, 3878256941639444619L);

        propertyBuilder = entityBuilder.property("projectId", "Project", "project", PropertyType.Relation);
        propertyBuilder.id(9, 3804250228034253949L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(4, 371304232816755662L);

        entityBuilder.entityDone();
        entityBuilder = builder.entity("Indicator");
        entityBuilder.id(7, 6692270518379365893L);
        // 16 is displayUnitId's pair, so here the highest property number belongs to a relation
        // rather than a plain column. Indicator uses the numbers 1 to 3 and 7 to 16, leaving 4, 5
        // and 6 unused.
        entityBuilder.lastPropertyId(16, 7171000579095595966L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 1384632778491289159L);
        propertyBuilder.flags(PropertyFlags.ID);

        propertyBuilder = entityBuilder.property("title", PropertyType.String);
        propertyBuilder.id(2, 8750265348659758460L);

        propertyBuilder = entityBuilder.property("expression", PropertyType.String);
        propertyBuilder.id(3, 8876092356214905436L);

        propertyBuilder = entityBuilder.property("unknownDisplayUnitName", PropertyType.String);
        propertyBuilder.id(14, 1981492037880250114L);

        propertyBuilder = entityBuilder.property("lowIndicatorColour", PropertyType.Int);
        propertyBuilder.id(9, 3340977449936910892L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("middleIndicatorColour", PropertyType.Int);
        propertyBuilder.id(10, 8076169506972506584L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("highIndicatorColour", PropertyType.Int);
        propertyBuilder.id(11, 7797433567904064606L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("lowToMiddleThreshold", PropertyType.Double);
        propertyBuilder.id(12, 52519673721205115L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("middleToHighThreshold", PropertyType.Double);
        propertyBuilder.id(13, 3294314149812791423L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("dashboardPosition", PropertyType.Int);
        propertyBuilder.id(8, 7881682423246808525L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("sourceUnitId", "Unit", "sourceUnit", PropertyType.Relation);
        propertyBuilder.id(15, 3231480724328150469L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(25, 4796317423435535326L);

        propertyBuilder = entityBuilder.property("displayUnitId", "Unit", "displayUnit", PropertyType.Relation);
        // Its indexId pair, 26, is the one repeated by builder.lastIndexId at the top of the method.
        propertyBuilder.id(16, 7171000579095595966L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(26, 4008601034485301359L);

        propertyBuilder = entityBuilder.property("projectId", "Project", "project", PropertyType.Relation);
        propertyBuilder.id(7, 798216163239044531L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(5, 7722689735772343031L);

        entityBuilder.entityDone();
        entityBuilder = builder.entity("Metric");
        entityBuilder.id(4, 1216288576797645885L);
        // 18 belongs to middleToHighThreshold, the last threshold column. Metric uses the numbers
        // 1 to 3 and 6 to 18, so only 4 and 5 are unused.
        entityBuilder.lastPropertyId(18, 816590408605588277L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 5988793536905321314L);
        propertyBuilder.flags(PropertyFlags.ID);

        propertyBuilder = entityBuilder.property("title", PropertyType.String);
        propertyBuilder.id(2, 7043566855175127513L);

        propertyBuilder = entityBuilder.property("expression", PropertyType.String);
        propertyBuilder.id(3, 6969106183543249489L);

        propertyBuilder = entityBuilder.property("unknownDisplayUnitName", PropertyType.String);
        propertyBuilder.id(13, 2395849725680306374L);

        // metric, format and action appear only in Metric. Like every String property in this
        // method, they get no flags call.
        propertyBuilder = entityBuilder.property("metric", PropertyType.String);
        propertyBuilder.id(6, 5453497188263969625L);

        propertyBuilder = entityBuilder.property("format", PropertyType.String);
        propertyBuilder.id(7, 8239842052782504703L);

        propertyBuilder = entityBuilder.property("action", PropertyType.String);
        propertyBuilder.id(8, 2042384369811978120L);

        propertyBuilder = entityBuilder.property("lowIndicatorColour", PropertyType.Int);
        propertyBuilder.id(14, 2660123482350947589L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("middleIndicatorColour", PropertyType.Int);
        propertyBuilder.id(15, 9039100068913481695L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("highIndicatorColour", PropertyType.Int);
        propertyBuilder.id(16, 5735808245102127728L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("lowToMiddleThreshold", PropertyType.Double);
        propertyBuilder.id(17, 3149001396583109917L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("middleToHighThreshold", PropertyType.Double);
        propertyBuilder.id(18, 816590408605588277L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("dashboardPosition", PropertyType.Int);
        propertyBuilder.id(10, 7976384405586983644L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("sourceUnitId", "Unit", "sourceUnit", PropertyType.Relation);
        propertyBuilder.id(11, 9049867972695552438L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(14, 2016362322141477341L);

        propertyBuilder = entityBuilder.property("displayUnitId", "Unit", "displayUnit", PropertyType.Relation);
        propertyBuilder.id(12, 6046460613933955805L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(15, 504255824530839311L);

        propertyBuilder = entityBuilder.property("projectId", "Project", "project", PropertyType.Relation);
        propertyBuilder.id(9, 8394827171971911594L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(6, 1962538910988072794L);

        entityBuilder.entityDone();
        // Must agree with ProjectEntityInfo. Entity number 1 is what getEntityId() returns there, and
        // property numbers 1 to 6 are the third constructor arguments of its property fields.
        entityBuilder = builder.entity("Project");
        entityBuilder.id(1, 586427176296914926L);
        // Project's numbers 1 to 6 have no gaps, and declaration order equals numeric order. That
        // is why ProjectEntityInfo's ordinals 0 to 5 are each its property number minus one.
        entityBuilder.lastPropertyId(6, 4394242522514887418L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 1464846230990505280L);
        propertyBuilder.flags(PropertyFlags.ID);

        propertyBuilder = entityBuilder.property("name", PropertyType.String);
        propertyBuilder.id(2, 5380924252440417247L);

        // icon and timeout are Int columns with NOT_NULL. ProjectEntityInfo binds both to
        // int.class.
        propertyBuilder = entityBuilder.property("icon", PropertyType.Int);
        propertyBuilder.id(3, 5556562053237433640L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("viewPin", PropertyType.String);
        propertyBuilder.id(4, 201172952174854039L);

        propertyBuilder = entityBuilder.property("timeout", PropertyType.Int);
        propertyBuilder.id(5, 2342544857692652131L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        // PropertyType.Date here corresponds to the Date-typed latestEdit field in ProjectEntityInfo.
        propertyBuilder = entityBuilder.property("latestEdit", PropertyType.Date);
        propertyBuilder.id(6, 4394242522514887418L);

        entityBuilder.entityDone();
        entityBuilder = builder.entity("Tank");
        entityBuilder.id(8, 5643645427660580689L);
        // 18 is displayUnitId's pair. Tank uses the numbers 1 to 3, 6, 7 and 9 to 18, so 4, 5 and
        // 8 are unused, the same gaps as in Gauge.
        entityBuilder.lastPropertyId(18, 7879061034105530092L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 2491064358440520489L);
        propertyBuilder.flags(PropertyFlags.ID);

        propertyBuilder = entityBuilder.property("title", PropertyType.String);
        propertyBuilder.id(2, 5878642918500445648L);

        propertyBuilder = entityBuilder.property("expression", PropertyType.String);
        propertyBuilder.id(3, 7889857900330316417L);

        propertyBuilder = entityBuilder.property("unknownDisplayUnitName", PropertyType.String);
        propertyBuilder.id(16, 2120441732400968904L);

        propertyBuilder = entityBuilder.property("min", PropertyType.Double);
        propertyBuilder.id(6, 5376937464101385866L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("max", PropertyType.Double);
        propertyBuilder.id(7, 6166993100774103413L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("lowIndicatorColour", PropertyType.Int);
        propertyBuilder.id(11, 2603314820796337972L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("middleIndicatorColour", PropertyType.Int);
        propertyBuilder.id(12, 2163897196954734060L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("highIndicatorColour", PropertyType.Int);
        propertyBuilder.id(13, 8668830445087949849L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("lowToMiddleThreshold", PropertyType.Double);
        propertyBuilder.id(14, 1060067622200177050L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("middleToHighThreshold", PropertyType.Double);
        propertyBuilder.id(15, 566268269993165355L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("dashboardPosition", PropertyType.Int);
        propertyBuilder.id(10, 8775958929062411257L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("sourceUnitId", "Unit", "sourceUnit", PropertyType.Relation);
        propertyBuilder.id(17, 106424780077329147L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(23, 3063889530719492044L);

        propertyBuilder = entityBuilder.property("displayUnitId", "Unit", "displayUnit", PropertyType.Relation);
        propertyBuilder.id(18, 7879061034105530092L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(24, 4687779765193071198L);

        propertyBuilder = entityBuilder.property("projectId", "Project", "project", PropertyType.Relation);
        propertyBuilder.id(9, 8733050311311050361L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(7, 6346835099430573214L);

        entityBuilder.entityDone();
        entityBuilder = builder.entity("Transmitter");
        entityBuilder.id(10, 2162473652932537635L);
        // Transmitter has only four properties, numbered 1, 8, 4 and 7, so 2, 3, 5 and 6 are
        // unused. It declares no relations of its own; TransmitterDescription.transmitterId points
        // at it.
        entityBuilder.lastPropertyId(8, 8096898636786410574L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 3644517669236586403L);
        propertyBuilder.flags(PropertyFlags.ID);

        // count has the highest property number in Transmitter (8), so its pair is the one
        // repeated by this entity's lastPropertyId call above.
        propertyBuilder = entityBuilder.property("count", PropertyType.Int);
        propertyBuilder.id(8, 8096898636786410574L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        propertyBuilder = entityBuilder.property("dataTag", PropertyType.String);
        propertyBuilder.id(4, 3010086727228649626L);

        // unit is a plain String column, not a relation to the Unit entity. Nothing in this schema
        // ties its value to a Unit row.
        propertyBuilder = entityBuilder.property("unit", PropertyType.String);
        propertyBuilder.id(7, 8735241517359858421L);

        entityBuilder.entityDone();
        // The lastPropertyId pair (4) repeats transmitterId, the highest-numbered property here. It
        // has no relation to the indexId numbers 8 and 9 used by this entity's relations.
        entityBuilder = builder.entity("TransmitterDescription");
        entityBuilder.id(11, 9153904769103064328L);
        entityBuilder.lastPropertyId(4, 7707968459063104044L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 2917958773379829948L);
        propertyBuilder.flags(PropertyFlags.ID);

        propertyBuilder = entityBuilder.property("description", PropertyType.String);
        propertyBuilder.id(2, 7274839312898946700L);

        // TransmitterDescription's two relations take index numbers 8 and 9, between the projectId
        // indexes and Chart's Unit indexes.
        propertyBuilder = entityBuilder.property("projectId", "Project", "project", PropertyType.Relation);
        propertyBuilder.id(3, 8168858951197662831L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(8, 1413961492718944640L);

        propertyBuilder = entityBuilder.property("transmitterId", "Transmitter", "transmitter", PropertyType.Relation);
        propertyBuilder.id(4, 7707968459063104044L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO);
        propertyBuilder.indexId(9, 1122731934808890978L);

        entityBuilder.entityDone();
        entityBuilder = builder.entity("Unit");
        entityBuilder.id(12, 2241761539002810103L);
        // Unit declares no relations, but sourceUnitId and displayUnitId in Chart, Gauge,
        // Indicator, Metric and Tank all point at it. Its property numbers 1 to 6 have no gaps,
        // and 6 is ratio.
        entityBuilder.lastPropertyId(6, 7030763661794630752L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        propertyBuilder = entityBuilder.property("id", PropertyType.Long);
        propertyBuilder.id(1, 2281864989478028806L);
        propertyBuilder.flags(PropertyFlags.ID);

        propertyBuilder = entityBuilder.property("hexValue", PropertyType.String);
        propertyBuilder.id(2, 2696775821103729878L);

        propertyBuilder = entityBuilder.property("group", PropertyType.String);
        propertyBuilder.id(3, 1701258122464066852L);

        propertyBuilder = entityBuilder.property("name", PropertyType.String);
        propertyBuilder.id(4, 3538874218964150551L);

        propertyBuilder = entityBuilder.property("symbol", PropertyType.String);
        propertyBuilder.id(5, 8625217138923763873L);

        // Apart from id, ratio is Unit's only non-String column and its only property flagged
        // NOT_NULL.
        propertyBuilder = entityBuilder.property("ratio", PropertyType.Double);
        propertyBuilder.id(6, 7030763661794630752L);
        propertyBuilder.flags(PropertyFlags.NOT_NULL);

        entityBuilder.entityDone();

        // Serialises everything declared above into one byte array. createModel passes that array
        // directly to the BoxStoreBuilder constructor.
        return builder.build();
    }

}
