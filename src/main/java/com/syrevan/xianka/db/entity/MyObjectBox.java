/*
 * Builds the ObjectBox store description for the five entities. builder() encodes a model from the
 * buildEntity methods and registers each entity's EntityInfo instance, leaving the caller to
 * finish and build the store. The model's entity, property and index ids must agree with the
 * underscore classes; for example, CallRecord is entity 1 with startTime as property 2 in both
 * places. Each last-id call must hold the highest id in use.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Each EntityInfo registered here supplies its cursor factory and id getter to the store;
        // the five calls mirror the five buildEntity calls.
        builder.entity(CallRecord_.__INSTANCE);
        builder.entity(User_.__INSTANCE);
        builder.entity(SearchHistory_.__INSTANCE);
        builder.entity(Dynamic_.__INSTANCE);
        builder.entity(Filter_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The highest entity id is 5, held by User, so this pair repeats User's id and uid.
        modelBuilder.lastEntityId(5, 1405219346403898552L);
        // Index ids 1 to 4 go to startTime, keyword, history and userid; 4 is the highest, so it
        // is repeated here with userid's index uid.
        modelBuilder.lastIndexId(4, 8432814217227918422L);
        // No relations exist, so both values are zero.
        modelBuilder.lastRelationId(0, 0);

        buildEntityCallRecord(modelBuilder);
        buildEntityUser(modelBuilder);
        buildEntitySearchHistory(modelBuilder);
        buildEntityDynamic(modelBuilder);
        buildEntityFilter(modelBuilder);
        // Returns the encoded model bytes that builder() hands to BoxStoreBuilder.
        return modelBuilder.build();
    }

    private static void buildEntityCallRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CallRecord");
        // lastPropertyId repeats the id 9 and uid of age, the highest property id of CallRecord.
        entityBuilder.id(1, 7940825766542184854L).lastPropertyId(9, 2822519373452995054L);
        entityBuilder.flags(1);
        // Each property gets a type code, an id matching its Property in CallRecord_, and a uid;
        // the type codes and flag values are passed through unchanged.
        entityBuilder.property("id", 6).id(1, 1584154101049210580L).flags(1);
        // startTime is the only CallRecord property with an index, index id 1.
        entityBuilder.property("startTime", 6).id(2, 7491549513612255888L).flags(12).indexId(1, 5885812862168652548L);
        entityBuilder.property("isComing", 1).id(3, 6630541391591114530L).flags(4);
        entityBuilder.property("activeTime", 6).id(4, 7293986931366218758L).flags(4);
        entityBuilder.property("userid", 9).id(5, 4067409315114762102L);
        entityBuilder.property("username", 9).id(6, 8958373318272592948L);
        entityBuilder.property("header", 9).id(7, 6200313409008942282L);
        entityBuilder.property("sex", 9).id(8, 8739655291198929499L);
        entityBuilder.property("age", 9).id(9, 2822519373452995054L);
        entityBuilder.entityDone();
    }

    private static void buildEntityUser(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("User");
        // lastPropertyId is 18, held by Ismaster. Ids are not in declaration order: Vorates and
        // Vostatus (16 and 17) sit between 9 and 10, so properties are tied by id, not by
        // position.
        entityBuilder.id(5, 1405219346403898552L).lastPropertyId(18, 856151998179017811L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6675384021347150471L).flags(1);
        // userid, the field UserDao queries on, is indexed with index id 4.
        entityBuilder.property("userid", 9).id(2, 3632588327108031225L).flags(2048).indexId(4, 8432814217227918422L);
        entityBuilder.property("Status", 9).id(3, 22144916880944964L);
        entityBuilder.property("Icon", 9).id(4, 8641901400572038407L);
        entityBuilder.property("Nickname", 9).id(5, 6228477903603428505L);
        entityBuilder.property("Sex", 9).id(6, 5086395070457108105L);
        entityBuilder.property("Age", 9).id(7, 4656023252963167915L);
        entityBuilder.property("Virates", 9).id(8, 34095975732824679L);
        entityBuilder.property("Vistatus", 9).id(9, 4716800054753943183L);
        entityBuilder.property("Vorates", 9).id(16, 2870980426758025522L);
        entityBuilder.property("Vostatus", 9).id(17, 1607611806107094047L);
        entityBuilder.property("Isauth", 9).id(10, 2487483179465117691L);
        entityBuilder.property("Isfollow", 9).id(11, 5263824470523675516L);
        entityBuilder.property("Isvip", 9).id(12, 4958427840425034812L);
        entityBuilder.property("Ismaster", 9).id(18, 856151998179017811L);
        entityBuilder.property("Secretphoto", 9).id(13, 1125763284895914641L);
        entityBuilder.property("Secretvideo", 9).id(14, 8142769513537188824L);
        entityBuilder.entityDone();
    }

    private static void buildEntitySearchHistory(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SearchHistory");
        entityBuilder.id(4, 4088474088768683255L).lastPropertyId(2, 7915643208985699543L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2570007852209832593L).flags(1);
        // history, which SearchHistoryDao matches on, is indexed with index id 3.
        entityBuilder.property("history", 9).id(2, 7915643208985699543L).flags(2048).indexId(3, 1653659082571801567L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDynamic(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Dynamic");
        entityBuilder.id(2, 4593002287780209008L).lastPropertyId(2, 6751083996429662174L);
        entityBuilder.flags(1);
        // keyid is the id property, with a flag value different from the other entities' id
        // properties; Dynamic_ also names keyid as its id.
        entityBuilder.property("keyid", 6).id(1, 3851232286924739835L).flags(129);
        // dynamicid has no index.
        entityBuilder.property("dynamicid", 9).id(2, 6751083996429662174L);
        entityBuilder.entityDone();
    }

    private static void buildEntityFilter(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Filter");
        entityBuilder.id(3, 8900404528539070220L).lastPropertyId(2, 3297476595579430859L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 282770330553331110L).flags(1);
        // keyword carries index id 2.
        entityBuilder.property("keyword", 9).id(2, 3297476595579430859L).flags(2048).indexId(2, 7539604685901138333L);
        entityBuilder.entityDone();
    }
}
