package com.briritia.b24.entities;

/**
 * Generated database schema.
 *
 */
public class ModelDefinition {

    /**
     * Builds the model object from the serialized schema and then registers one info object per
     * entity. The bytes must come first because they are the constructor argument, and the
     * registrations can only run on the built object.
     */
    public static io.objectbox.b_2 createModel() {
        byte[] bytes = buildSchemaBytes();
        io.objectbox.b_2 modelBuilder = new io.objectbox.b_2(bytes);

        // Registration follows the same order as the entity blocks in buildSchemaBytes, Chart
        // through Unit. Project is the one entity reached through __INSTANCE rather than instance.
        modelBuilder.a(ChartInfo.instance);
        modelBuilder.a(ExpressionElementInfo.instance);
        modelBuilder.a(GaugeEntityInfo.instance);
        modelBuilder.a(IndicatorEntityInfo.instance);
        modelBuilder.a(MetricEntityInfo.instance);
        modelBuilder.a(ProjectEntityInfo.__INSTANCE);
        modelBuilder.a(TankEntityInfo.instance);
        modelBuilder.a(TransmitterEntityInfo.instance);
        modelBuilder.a(TransmitterDescriptionEntityInfo.instance);
        modelBuilder.a(UnitEntityInfo.instance);
        return modelBuilder;
    }

    /**
     * Describes every entity and property as a name with a number/long pair. Each entity's pair,
     * and each property's pair within its entity, has to stay the same for as long as the schema
     * is in use. Each number appears only once within its scope, but the numbers need not be
     * contiguous. For example, Chart's properties use 1, 2, 3, 18, 6, 7, 15, 19, 9, 17, 12, 13, 14
     * and 11.
     */
    private static byte[] buildSchemaBytes() {
        io.objectbox.f builder = new io.objectbox.f();

        // Repeats ExpressionElement's pair, the highest entity number declared here. The entity
        // numbers in use are 1, 4, 5, 6, 7, 8, 10, 11, 12 and 13, so a new entity with a higher
        // number would need this pair updated to match.
        builder.a(13, 1534612104744473359L);
        // Repeats the b() pair of Indicator's displayUnitId, which is the highest of all relation
        // b() numbers (3 up to 26). A new relation numbered above 26 would need this updated.
        builder.b(26, 4008601034485301359L);
        builder.c(3, 4775814508986475287L);

        io.objectbox.f.a_2 entityBuilder;
        io.objectbox.f.b_2 propertyBuilder;

        // Each entity's b() pair repeats the pair of its highest-numbered property. Here that is
        // update2 with 19. The same rule holds in every block below, so adding a property with a
        // higher number means changing that block's b() call as well.
        entityBuilder = builder.a("Chart");
        entityBuilder.a(5, 8229806508369733309L);
        entityBuilder.b(19, 2111140599661164353L);

        // Called with 1 immediately before the id property in every entity.
        entityBuilder.a(1);
        // The type codes line up with ProjectEntityInfo: 6 for the long id, 9 for String, 5 for
        // int and 10 for Date.
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 8145859355430094801L);
        // Flag 5 appears only on the id properties. Flag 4 appears on the numeric and boolean
        // properties and never on string or date properties.
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("title", 9);
        propertyBuilder.a(2, 7077385525479565892L);

        propertyBuilder = entityBuilder.a("expression", 9);
        propertyBuilder.a(3, 3063520048671524871L);

        propertyBuilder = entityBuilder.a("unknownDisplayUnitName", 9);
        propertyBuilder.a(18, 1106041915772882409L);

        propertyBuilder = entityBuilder.a("YAxisMin", 8);
        propertyBuilder.a(6, 5473382281528482718L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("YAxisMax", 8);
        propertyBuilder.a(7, 8460508431724649241L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("update", 5);
        propertyBuilder.a(15, 4043967769726174209L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("update2", 8);
        propertyBuilder.a(19, 2111140599661164353L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("numberOfPoints", 5);
        propertyBuilder.a(9, 4665389167427696933L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("traceColour", 5);
        propertyBuilder.a(17, 2385128928552821569L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("dashboardPosition", 5);
        propertyBuilder.a(12, 2246960654479452239L);
        propertyBuilder.a(4);

        // A relation names its target entity, here "Unit", and that name must match an entity
        // declared by builder.a in this method. Every relation carries flag 1548 and a second pair
        // set through b(), which is numbered separately from the property numbers.
        propertyBuilder = entityBuilder.a("sourceUnitId", "Unit", "sourceUnit", 11);
        propertyBuilder.a(13, 5028932221737940449L);
        propertyBuilder.a(1548);
        propertyBuilder.b(10, 4744544689002706019L);

        propertyBuilder = entityBuilder.a("displayUnitId", "Unit", "displayUnit", 11);
        propertyBuilder.a(14, 873834549959249155L);
        propertyBuilder.a(1548);
        propertyBuilder.b(11, 3117230041815063911L);

        propertyBuilder = entityBuilder.a("projectId", "Project", "project", 11);
        propertyBuilder.a(11, 5553124112145770189L);
        propertyBuilder.a(1548);
        propertyBuilder.b(3, 7922570464715011783L);

        // Every entity block ends with b() before the next builder.a(name) starts one, including
        // the final Unit block.
        entityBuilder.b();
        entityBuilder = builder.a("ExpressionElement");
        // This is the pair repeated at the top of the method, because 13 is the highest entity
        // number.
        entityBuilder.a(13, 1534612104744473359L);
        entityBuilder.b(15, 8359057710534417550L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 4353726062977418995L);
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("elementId", 6);
        propertyBuilder.a(9, 3740491905725717081L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("order", 5);
        propertyBuilder.a(2, 7392597489295017888L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("type", 9);
        propertyBuilder.a(3, 5626173048465168912L);

        propertyBuilder = entityBuilder.a("value", 9);
        propertyBuilder.a(4, 3007458680728161552L);

        propertyBuilder = entityBuilder.a("selectable", 1);
        propertyBuilder.a(5, 6561355400987992388L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("selected", 1);
        propertyBuilder.a(6, 2457226787226329729L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("tileType", 9);
        propertyBuilder.a(10, 5184080412459780350L);

        // This relation points back at ExpressionElement itself, so one element can refer to
        // another element of the same entity.
        propertyBuilder = entityBuilder.a("parentId", "ExpressionElement", "parent", 11);
        propertyBuilder.a(8, 9049139291479973873L);
        propertyBuilder.a(1548);
        // ExpressionElement's relation b() numbers run consecutively from 17 to 22 across its six
        // relations.
        propertyBuilder.b(17, 7172855877261895830L);

        propertyBuilder = entityBuilder.a("chartId", "Chart", "chart", 11);
        propertyBuilder.a(11, 6513107201485613038L);
        propertyBuilder.a(1548);
        propertyBuilder.b(18, 8167273837274577310L);

        propertyBuilder = entityBuilder.a("gaugeId", "Gauge", "gauge", 11);
        propertyBuilder.a(12, 402899054355674217L);
        propertyBuilder.a(1548);
        propertyBuilder.b(19, 8138966977209169800L);

        propertyBuilder = entityBuilder.a("indicatorId", "Indicator", "indicator", 11);
        propertyBuilder.a(13, 8982686701820775466L);
        propertyBuilder.a(1548);
        propertyBuilder.b(20, 7423060512476018704L);

        propertyBuilder = entityBuilder.a("metricId", "Metric", "metric", 11);
        propertyBuilder.a(14, 1360233486075595676L);
        propertyBuilder.a(1548);
        propertyBuilder.b(21, 6093204865406413670L);

        propertyBuilder = entityBuilder.a("tankId", "Tank", "tank", 11);
        propertyBuilder.a(15, 8359057710534417550L);
        propertyBuilder.a(1548);
        propertyBuilder.b(22, 5748718577245176768L);

        entityBuilder.b();
        entityBuilder = builder.a("Gauge");
        entityBuilder.a(6, 9012211250891318803L);
        entityBuilder.b(18, 8712656377945441342L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 1202970412868718267L);
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("title", 9);
        propertyBuilder.a(2, 4616428099093938284L);

        propertyBuilder = entityBuilder.a("expression", 9);
        propertyBuilder.a(3, 47342531505677331L);

        propertyBuilder = entityBuilder.a("unknownDisplayUnitName", 9);
        propertyBuilder.a(18, 8712656377945441342L);

        propertyBuilder = entityBuilder.a("min", 8);
        propertyBuilder.a(6, 1433552616336297166L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("max", 8);
        propertyBuilder.a(7, 3981350676271961388L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("lowIndicatorColour", 5);
        propertyBuilder.a(13, 1557251896621886213L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("middleIndicatorColour", 5);
        propertyBuilder.a(14, 7993411338533945563L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("highIndicatorColour", 5);
        propertyBuilder.a(15, 5059729607696659638L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("lowToMiddleThreshold", 8);
        propertyBuilder.a(16, 1791447517127548773L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("middleToHighThreshold", 8);
        propertyBuilder.a(17, 2737694211952325988L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("dashboardPosition", 5);
        propertyBuilder.a(10, 7412689349029205360L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("sourceUnitId", "Unit", "sourceUnit", 11);
        propertyBuilder.a(11, 2067470165350191511L);
        propertyBuilder.a(1548);
        propertyBuilder.b(12, 1337720011264804257L);

        propertyBuilder = entityBuilder.a("displayUnitId", "Unit", "displayUnit", 11);
        propertyBuilder.a(12, 882308475634399933L);
        propertyBuilder.a(1548);
        propertyBuilder.b(13, 3878256941639444619L);

        propertyBuilder = entityBuilder.a("projectId", "Project", "project", 11);
        propertyBuilder.a(9, 3804250228034253949L);
        propertyBuilder.a(1548);
        propertyBuilder.b(4, 371304232816755662L);

        entityBuilder.b();
        entityBuilder = builder.a("Indicator");
        entityBuilder.a(7, 6692270518379365893L);
        entityBuilder.b(16, 7171000579095595966L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 1384632778491289159L);
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("title", 9);
        propertyBuilder.a(2, 8750265348659758460L);

        propertyBuilder = entityBuilder.a("expression", 9);
        propertyBuilder.a(3, 8876092356214905436L);

        propertyBuilder = entityBuilder.a("unknownDisplayUnitName", 9);
        propertyBuilder.a(14, 1981492037880250114L);

        propertyBuilder = entityBuilder.a("lowIndicatorColour", 5);
        propertyBuilder.a(9, 3340977449936910892L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("middleIndicatorColour", 5);
        propertyBuilder.a(10, 8076169506972506584L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("highIndicatorColour", 5);
        propertyBuilder.a(11, 7797433567904064606L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("lowToMiddleThreshold", 8);
        propertyBuilder.a(12, 52519673721205115L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("middleToHighThreshold", 8);
        propertyBuilder.a(13, 3294314149812791423L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("dashboardPosition", 5);
        propertyBuilder.a(8, 7881682423246808525L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("sourceUnitId", "Unit", "sourceUnit", 11);
        propertyBuilder.a(15, 3231480724328150469L);
        propertyBuilder.a(1548);
        propertyBuilder.b(25, 4796317423435535326L);

        propertyBuilder = entityBuilder.a("displayUnitId", "Unit", "displayUnit", 11);
        // Its b() pair, 26, is the one repeated by builder.b at the top of the method.
        propertyBuilder.a(16, 7171000579095595966L);
        propertyBuilder.a(1548);
        propertyBuilder.b(26, 4008601034485301359L);

        propertyBuilder = entityBuilder.a("projectId", "Project", "project", 11);
        propertyBuilder.a(7, 798216163239044531L);
        propertyBuilder.a(1548);
        propertyBuilder.b(5, 7722689735772343031L);

        entityBuilder.b();
        entityBuilder = builder.a("Metric");
        entityBuilder.a(4, 1216288576797645885L);
        entityBuilder.b(18, 816590408605588277L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 5988793536905321314L);
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("title", 9);
        propertyBuilder.a(2, 7043566855175127513L);

        propertyBuilder = entityBuilder.a("expression", 9);
        propertyBuilder.a(3, 6969106183543249489L);

        propertyBuilder = entityBuilder.a("unknownDisplayUnitName", 9);
        propertyBuilder.a(13, 2395849725680306374L);

        propertyBuilder = entityBuilder.a("metric", 9);
        propertyBuilder.a(6, 5453497188263969625L);

        propertyBuilder = entityBuilder.a("format", 9);
        propertyBuilder.a(7, 8239842052782504703L);

        propertyBuilder = entityBuilder.a("action", 9);
        propertyBuilder.a(8, 2042384369811978120L);

        propertyBuilder = entityBuilder.a("lowIndicatorColour", 5);
        propertyBuilder.a(14, 2660123482350947589L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("middleIndicatorColour", 5);
        propertyBuilder.a(15, 9039100068913481695L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("highIndicatorColour", 5);
        propertyBuilder.a(16, 5735808245102127728L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("lowToMiddleThreshold", 8);
        propertyBuilder.a(17, 3149001396583109917L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("middleToHighThreshold", 8);
        propertyBuilder.a(18, 816590408605588277L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("dashboardPosition", 5);
        propertyBuilder.a(10, 7976384405586983644L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("sourceUnitId", "Unit", "sourceUnit", 11);
        propertyBuilder.a(11, 9049867972695552438L);
        propertyBuilder.a(1548);
        propertyBuilder.b(14, 2016362322141477341L);

        propertyBuilder = entityBuilder.a("displayUnitId", "Unit", "displayUnit", 11);
        propertyBuilder.a(12, 6046460613933955805L);
        propertyBuilder.a(1548);
        propertyBuilder.b(15, 504255824530839311L);

        propertyBuilder = entityBuilder.a("projectId", "Project", "project", 11);
        propertyBuilder.a(9, 8394827171971911594L);
        propertyBuilder.a(1548);
        propertyBuilder.b(6, 1962538910988072794L);

        entityBuilder.b();
        // Must agree with ProjectEntityInfo. Entity number 1 is what n() returns there, and
        // property numbers 1 to 6 are the third constructor arguments of its property fields.
        entityBuilder = builder.a("Project");
        entityBuilder.a(1, 586427176296914926L);
        entityBuilder.b(6, 4394242522514887418L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 1464846230990505280L);
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("name", 9);
        propertyBuilder.a(2, 5380924252440417247L);

        propertyBuilder = entityBuilder.a("icon", 5);
        propertyBuilder.a(3, 5556562053237433640L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("viewPin", 9);
        propertyBuilder.a(4, 201172952174854039L);

        propertyBuilder = entityBuilder.a("timeout", 5);
        propertyBuilder.a(5, 2342544857692652131L);
        propertyBuilder.a(4);

        // Type 10 here corresponds to the Date-typed latestEdit field in ProjectEntityInfo.
        propertyBuilder = entityBuilder.a("latestEdit", 10);
        propertyBuilder.a(6, 4394242522514887418L);

        entityBuilder.b();
        entityBuilder = builder.a("Tank");
        entityBuilder.a(8, 5643645427660580689L);
        entityBuilder.b(18, 7879061034105530092L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 2491064358440520489L);
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("title", 9);
        propertyBuilder.a(2, 5878642918500445648L);

        propertyBuilder = entityBuilder.a("expression", 9);
        propertyBuilder.a(3, 7889857900330316417L);

        propertyBuilder = entityBuilder.a("unknownDisplayUnitName", 9);
        propertyBuilder.a(16, 2120441732400968904L);

        propertyBuilder = entityBuilder.a("min", 8);
        propertyBuilder.a(6, 5376937464101385866L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("max", 8);
        propertyBuilder.a(7, 6166993100774103413L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("lowIndicatorColour", 5);
        propertyBuilder.a(11, 2603314820796337972L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("middleIndicatorColour", 5);
        propertyBuilder.a(12, 2163897196954734060L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("highIndicatorColour", 5);
        propertyBuilder.a(13, 8668830445087949849L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("lowToMiddleThreshold", 8);
        propertyBuilder.a(14, 1060067622200177050L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("middleToHighThreshold", 8);
        propertyBuilder.a(15, 566268269993165355L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("dashboardPosition", 5);
        propertyBuilder.a(10, 8775958929062411257L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("sourceUnitId", "Unit", "sourceUnit", 11);
        propertyBuilder.a(17, 106424780077329147L);
        propertyBuilder.a(1548);
        propertyBuilder.b(23, 3063889530719492044L);

        propertyBuilder = entityBuilder.a("displayUnitId", "Unit", "displayUnit", 11);
        propertyBuilder.a(18, 7879061034105530092L);
        propertyBuilder.a(1548);
        propertyBuilder.b(24, 4687779765193071198L);

        propertyBuilder = entityBuilder.a("projectId", "Project", "project", 11);
        propertyBuilder.a(9, 8733050311311050361L);
        propertyBuilder.a(1548);
        propertyBuilder.b(7, 6346835099430573214L);

        entityBuilder.b();
        entityBuilder = builder.a("Transmitter");
        entityBuilder.a(10, 2162473652932537635L);
        entityBuilder.b(8, 8096898636786410574L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 3644517669236586403L);
        propertyBuilder.a(5);

        // count has the highest property number in Transmitter (8), so its pair is the one
        // repeated by this entity's b() call above.
        propertyBuilder = entityBuilder.a("count", 5);
        propertyBuilder.a(8, 8096898636786410574L);
        propertyBuilder.a(4);

        propertyBuilder = entityBuilder.a("dataTag", 9);
        propertyBuilder.a(4, 3010086727228649626L);

        propertyBuilder = entityBuilder.a("unit", 9);
        propertyBuilder.a(7, 8735241517359858421L);

        entityBuilder.b();
        // The b() pair (4) repeats transmitterId, the highest-numbered property here. It has no
        // relation to the b() numbers 8 and 9 used by this entity's relations.
        entityBuilder = builder.a("TransmitterDescription");
        entityBuilder.a(11, 9153904769103064328L);
        entityBuilder.b(4, 7707968459063104044L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 2917958773379829948L);
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("description", 9);
        propertyBuilder.a(2, 7274839312898946700L);

        propertyBuilder = entityBuilder.a("projectId", "Project", "project", 11);
        propertyBuilder.a(3, 8168858951197662831L);
        propertyBuilder.a(1548);
        propertyBuilder.b(8, 1413961492718944640L);

        propertyBuilder = entityBuilder.a("transmitterId", "Transmitter", "transmitter", 11);
        propertyBuilder.a(4, 7707968459063104044L);
        propertyBuilder.a(1548);
        propertyBuilder.b(9, 1122731934808890978L);

        entityBuilder.b();
        entityBuilder = builder.a("Unit");
        entityBuilder.a(12, 2241761539002810103L);
        entityBuilder.b(6, 7030763661794630752L);

        entityBuilder.a(1);
        propertyBuilder = entityBuilder.a("id", 6);
        propertyBuilder.a(1, 2281864989478028806L);
        propertyBuilder.a(5);

        propertyBuilder = entityBuilder.a("hexValue", 9);
        propertyBuilder.a(2, 2696775821103729878L);

        propertyBuilder = entityBuilder.a("group", 9);
        propertyBuilder.a(3, 1701258122464066852L);

        propertyBuilder = entityBuilder.a("name", 9);
        propertyBuilder.a(4, 3538874218964150551L);

        propertyBuilder = entityBuilder.a("symbol", 9);
        propertyBuilder.a(5, 8625217138923763873L);

        propertyBuilder = entityBuilder.a("ratio", 8);
        propertyBuilder.a(6, 7030763661794630752L);
        propertyBuilder.a(4);

        entityBuilder.b();

        // These bytes are the constructor argument in createModel.
        return builder.a();
    }

}
