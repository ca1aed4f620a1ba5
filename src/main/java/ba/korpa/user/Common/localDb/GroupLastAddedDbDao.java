/*
 * Maps GroupLastAddedDb objects to the one-column GroupLastAddedDb table through greenDAO's
 * AbstractDao. The id column is the whole row and the key, so binding, reading the key and reading
 * the entity all use the same column: bind index 1 and cursor offset + 0.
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
 * DAO for table "GroupLastAddedDb".
*/
public class GroupLastAddedDbDao extends AbstractDao<GroupLastAddedDb, String> {

    public static final String TABLENAME = "GroupLastAddedDb";

    /**
     * Properties of entity GroupLastAddedDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }


    public GroupLastAddedDbDao(DaoConfig config) {
        super(config);
    }
    
    public GroupLastAddedDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation a no-op when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GroupLastAddedDb\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, the drop fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GroupLastAddedDb\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GroupLastAddedDb entity) {
        // Clearing first leaves slot 1 NULL when id is null, which the NOT NULL primary key then
        // rejects.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the platform statement; keep the two identical.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, GroupLastAddedDb entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GroupLastAddedDb readEntity(Cursor cursor, int offset) {
        // A NULL column yields an entity with a null id, for which hasKey returns false.
        GroupLastAddedDb entity = new GroupLastAddedDb( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupLastAddedDb entity, int offset) {
        // Overwrites id in place, setting it to null when the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    @Override
    public final String updateKeyAfterInsert(GroupLastAddedDb entity, long rowId) {
        // The key is the text ID, not the rowid, so rowId is unused.
        return entity.getId();
    }
    
    @Override
    public String getKey(GroupLastAddedDb entity) {
        // Returns null for a null entity; hasKey below has no such guard.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupLastAddedDb entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
