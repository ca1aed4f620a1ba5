/*
 * Builds the greenDAO schema, version 5, for the local cart database. Static helpers create or
 * drop the six tables, and the open helpers run them when the database file is created or
 * upgraded. An instance registers each DAO class so it can hand out DaoSession objects over one
 * shared database. The usual path opens a writable Database through an OpenHelper, wraps it in
 * DaoMaster, then calls newSession.
 */
package ba.korpa.user.Common.localDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to the open helpers; when the version stored in the database file differs, the
     * platform open helper calls onUpgrade.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists is passed unchanged to every DAO, so all six tables follow the same rule.
        AddOnDbDao.createTable(db, ifNotExists);
        CartDetailsDbDao.createTable(db, ifNotExists);
        FoodItemDbDao.createTable(db, ifNotExists);
        GroupDbDao.createTable(db, ifNotExists);
        GroupLastAddedDbDao.createTable(db, ifNotExists);
        QuantityDbDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, tables that are already missing are skipped instead of making the
        // drop fail.
        AddOnDbDao.dropTable(db, ifExists);
        CartDetailsDbDao.dropTable(db, ifExists);
        FoodItemDbDao.dropTable(db, ifExists);
        GroupDbDao.dropTable(db, ifExists);
        GroupLastAddedDbDao.dropTable(db, ifExists);
        QuantityDbDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // On a new file no tables exist yet, so plain CREATE TABLE is used.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every upgrade, whatever the two versions, drops all six tables and rebuilds them
            // empty, so all stored cart data is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig to daoConfigMap; DaoSession looks up exactly these
        // six classes.
        registerDaoClass(AddOnDbDao.class);
        registerDaoClass(CartDetailsDbDao.class);
        registerDaoClass(FoodItemDbDao.class);
        registerDaoClass(GroupDbDao.class);
        registerDaoClass(GroupLastAddedDbDao.class);
        registerDaoClass(QuantityDbDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope keeps one object per key for the life of the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static DaoSession newDevSession(Context context, String databaseName) {
        // Opens the named database writable through DevOpenHelper, creating it if needed; if its
        // version differs, all data is dropped first.
        Database db = new DevOpenHelper(context,databaseName).getWritableDb();
        DaoMaster dc = new DaoMaster(db);
        return dc.newSession();
    }

}
