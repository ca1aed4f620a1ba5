/*
 * Maps GroupDb objects to and from rows of the GroupDb SQLite table for greenDAO's AbstractDao,
 * keyed by the text group id. createTable and dropTable build and remove the table, bindValues
 * turns an entity into statement parameters, and readKey and readEntity turn a cursor row back
 * into a key or an entity. One column order is shared by Properties, the CREATE statement, the
 * bind indexes and the cursor offsets, so a column can only be added or moved by changing all four
 * together.
 */
package ba.korpa.user.Common.localDb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GroupDb".
*/
public class GroupDbDao extends AbstractDao<GroupDb, String> {

    public static final String TABLENAME = "GroupDb";

    /**
     * Properties of entity GroupDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks GROUP_ID as the primary key; each ordinal equals the cursor
         * offset used below and is one less than the bind index, e.g. GroupCount is ordinal 5,
         * read at offset + 5 and bound at index 6.
         */
        public final static Property Group_id = new Property(0, String.class, "group_id", true, "GROUP_ID");
        public final static Property Restaurant_id = new Property(1, String.class, "restaurant_id", false, "RESTAURANT_ID");
        public final static Property Food_id = new Property(2, String.class, "food_id", false, "FOOD_ID");
        public final static Property Quantity_id = new Property(3, String.class, "quantity_id", false, "QUANTITY_ID");
        public final static Property GroupData = new Property(4, String.class, "groupData", false, "GROUP_DATA");
        public final static Property GroupCount = new Property(5, int.class, "groupCount", false, "GROUP_COUNT");
        public final static Property Groupamount = new Property(6, String.class, "groupamount", false, "GROUPAMOUNT");
    }


    public GroupDbDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the statement run against a database that already has the table
        // without an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GroupDb\" (" + //
                "\"GROUP_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: group_id
                "\"RESTAURANT_ID\" TEXT," + // 1: restaurant_id
                "\"FOOD_ID\" TEXT," + // 2: food_id
                "\"QUANTITY_ID\" TEXT," + // 3: quantity_id
                "\"GROUP_DATA\" TEXT," + // 4: groupData
                "\"GROUP_COUNT\" INTEGER NOT NULL ," + // 5: groupCount
                "\"GROUPAMOUNT\" TEXT);"); // 6: groupamount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GroupDb\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GroupDb entity) {
        // Clearing first matters because null fields are skipped below; a reused statement would
        // otherwise keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        String group_id = entity.getGroup_id();
        // A null group id leaves slot 1 NULL, which the NOT NULL primary key rejects.
        if (group_id != null) {
            stmt.bindString(1, group_id);
        }
 
        String restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            stmt.bindString(2, restaurant_id);
        }
 
        String food_id = entity.getFood_id();
        if (food_id != null) {
            stmt.bindString(3, food_id);
        }
 
        String quantity_id = entity.getQuantity_id();
        if (quantity_id != null) {
            stmt.bindString(4, quantity_id);
        }
 
        String groupData = entity.getGroupData();
        if (groupData != null) {
            stmt.bindString(5, groupData);
        }
        // groupCount is a primitive, so it is always bound; the int is widened to long for the
        // INTEGER column.
        stmt.bindLong(6, entity.getGroupCount());
 
        String groupamount = entity.getGroupamount();
        if (groupamount != null) {
            stmt.bindString(7, groupamount);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the platform statement type; a column
     * change must be made in both.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, GroupDb entity) {
        stmt.clearBindings();
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(1, group_id);
        }
 
        String restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            stmt.bindString(2, restaurant_id);
        }
 
        String food_id = entity.getFood_id();
        if (food_id != null) {
            stmt.bindString(3, food_id);
        }
 
        String quantity_id = entity.getQuantity_id();
        if (quantity_id != null) {
            stmt.bindString(4, quantity_id);
        }
 
        String groupData = entity.getGroupData();
        if (groupData != null) {
            stmt.bindString(5, groupData);
        }
        stmt.bindLong(6, entity.getGroupCount());
 
        String groupamount = entity.getGroupamount();
        if (groupamount != null) {
            stmt.bindString(7, groupamount);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GroupDb readEntity(Cursor cursor, int offset) {
        // groupCount is read without a null check because its column is NOT NULL; every other
        // column may hold NULL.
        GroupDb entity = new GroupDb( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // group_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // restaurant_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // food_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // quantity_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // groupData
            cursor.getInt(offset + 5), // groupCount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // groupamount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupDb entity, int offset) {
        // Overwrites every field of an existing instance, so a refresh leaves no stale value
        // behind, including nulls read from NULL columns.
        entity.setGroup_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRestaurant_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFood_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuantity_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupCount(cursor.getInt(offset + 5));
        entity.setGroupamount(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    public final String updateKeyAfterInsert(GroupDb entity, long rowId) {
        // The key is the text GROUP_ID, not SQLite's rowid, so rowId is ignored and the entity
        // keeps the key it was inserted with.
        return entity.getGroup_id();
    }
    
    @Override
    public String getKey(GroupDb entity) {
        // Tolerates a null entity by returning null, unlike hasKey, which dereferences it.
        if(entity != null) {
            return entity.getGroup_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupDb entity) {
        // True only once a group id is set; the entity itself must be non-null.
        return entity.getGroup_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
