/*
 * Maps food lines of a cart between the SQLite table FoodItemDb and FoodItemDb objects for
 * greenDAO, keyed by the food id string. createTable and dropTable issue the DDL. The bindValues
 * overloads copy an object into a prepared statement, and readKey and readEntity rebuild keys and
 * objects from a cursor at an offset. _queryCartDetailsDb_FoodItemDbList fetches every line whose
 * restaurant id matches a cart. Column positions, DDL order, bind indexes and cursor offsets must
 * stay aligned, and the key is column 1, not 0.
 */
package ba.korpa.user.Common.localDb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "FoodItemDb".
*/
public class FoodItemDbDao extends AbstractDao<FoodItemDb, String> {

    public static final String TABLENAME = "FoodItemDb";

    /**
     * Properties of entity FoodItemDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * restaurant_id is an ordinary nullable column that ties a line to a cart. food_id is the
         * key, so a food id can appear only once in the whole table, even across restaurants.
         */
        public final static Property Restaurant_id = new Property(0, String.class, "restaurant_id", false, "RESTAURANT_ID");
        public final static Property Food_id = new Property(1, String.class, "food_id", true, "FOOD_ID");
        /**
         * int and double properties map to NOT NULL INTEGER and REAL columns.
         */
        public final static Property Food_qty = new Property(2, int.class, "food_qty", false, "FOOD_QTY");
        public final static Property Food_name = new Property(3, String.class, "food_name", false, "FOOD_NAME");
        public final static Property Food_type = new Property(4, int.class, "food_type", false, "FOOD_TYPE");
        public final static Property Food_cost = new Property(5, double.class, "food_cost", false, "FOOD_COST");
        public final static Property Food_desc = new Property(6, String.class, "food_desc", false, "FOOD_DESC");
        public final static Property Food_tax = new Property(7, double.class, "food_tax", false, "FOOD_TAX");
        public final static Property Food_status = new Property(8, int.class, "food_status", false, "FOOD_STATUS");
    }

    /**
     * Built on first use by the relationship query and reused on later calls.
     */
    public Query<FoodItemDb> cartDetailsDb_FoodItemDbListQuery;


    public FoodItemDbDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the base class only; this DAO keeps no field for it and does not
     * override attachEntity.
     */
    public FoodItemDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false,
        // creating an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FoodItemDb\" (" + //
                "\"RESTAURANT_ID\" TEXT," + // 0: restaurant_id
                "\"FOOD_ID\" TEXT PRIMARY KEY NOT NULL ," + // 1: food_id
                "\"FOOD_QTY\" INTEGER NOT NULL ," + // 2: food_qty
                "\"FOOD_NAME\" TEXT," + // 3: food_name
                "\"FOOD_TYPE\" INTEGER NOT NULL ," + // 4: food_type
                "\"FOOD_COST\" REAL NOT NULL ," + // 5: food_cost
                "\"FOOD_DESC\" TEXT," + // 6: food_desc
                "\"FOOD_TAX\" REAL NOT NULL ," + // 7: food_tax
                "\"FOOD_STATUS\" INTEGER NOT NULL );"); // 8: food_status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FoodItemDb\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, FoodItemDb entity) {
        // Statements are reused, and null strings are skipped below; clearing stops a skipped
        // parameter from keeping the previous entity's value.
        stmt.clearBindings();
 
        String restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            stmt.bindString(1, restaurant_id);
        }
 
        String food_id = entity.getFood_id();
        if (food_id != null) {
            stmt.bindString(2, food_id);
        }
        // Primitives are always bound, so quantity, type, cost, tax and status are never NULL;
        // bindLong takes the int widened to long.
        stmt.bindLong(3, entity.getFood_qty());
 
        String food_name = entity.getFood_name();
        if (food_name != null) {
            stmt.bindString(4, food_name);
        }
        stmt.bindLong(5, entity.getFood_type());
        stmt.bindDouble(6, entity.getFood_cost());
 
        String food_desc = entity.getFood_desc();
        if (food_desc != null) {
            stmt.bindString(7, food_desc);
        }
        stmt.bindDouble(8, entity.getFood_tax());
        stmt.bindLong(9, entity.getFood_status());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, FoodItemDb entity) {
        // Same binding as the DatabaseStatement overload, for the plain Android statement; both
        // must follow the same column list.
        stmt.clearBindings();
 
        String restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            stmt.bindString(1, restaurant_id);
        }
 
        String food_id = entity.getFood_id();
        if (food_id != null) {
            stmt.bindString(2, food_id);
        }
        stmt.bindLong(3, entity.getFood_qty());
 
        String food_name = entity.getFood_name();
        if (food_name != null) {
            stmt.bindString(4, food_name);
        }
        stmt.bindLong(5, entity.getFood_type());
        stmt.bindDouble(6, entity.getFood_cost());
 
        String food_desc = entity.getFood_desc();
        if (food_desc != null) {
            stmt.bindString(7, food_desc);
        }
        stmt.bindDouble(8, entity.getFood_tax());
        stmt.bindLong(9, entity.getFood_status());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 1, so offset + 1 is read: with offset 0, cursor column 1 holds
        // FOOD_ID.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    @Override
    public FoodItemDb readEntity(Cursor cursor, int offset) {
        // Primitive columns are read without a null check, because the NOT NULL constraints keep
        // them set.
        FoodItemDb entity = new FoodItemDb( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // restaurant_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // food_id
            cursor.getInt(offset + 2), // food_qty
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // food_name
            cursor.getInt(offset + 4), // food_type
            cursor.getDouble(offset + 5), // food_cost
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // food_desc
            cursor.getDouble(offset + 7), // food_tax
            cursor.getInt(offset + 8) // food_status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FoodItemDb entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping.
        entity.setRestaurant_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFood_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFood_qty(cursor.getInt(offset + 2));
        entity.setFood_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFood_type(cursor.getInt(offset + 4));
        entity.setFood_cost(cursor.getDouble(offset + 5));
        entity.setFood_desc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFood_tax(cursor.getDouble(offset + 7));
        entity.setFood_status(cursor.getInt(offset + 8));
     }
    
    @Override
    public final String updateKeyAfterInsert(FoodItemDb entity, long rowId) {
        // The key is the food id supplied by the application, not a SQLite rowid, so rowId is
        // ignored.
        return entity.getFood_id();
    }
    
    @Override
    public String getKey(FoodItemDb entity) {
        if(entity != null) {
            return entity.getFood_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FoodItemDb entity) {
        // A null entity throws here, unlike getKey; an entity whose food id is null counts as
        // having no key.
        return entity.getFood_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "foodItemDbList" to-many relationship of CartDetailsDb. */
    public List<FoodItemDb> _queryCartDetailsDb_FoodItemDbList(String restaurant_id) {
        // Only the first build is synchronized, so threads calling at the same time create the
        // shared query just once.
        synchronized (this) {
            if (cartDetailsDb_FoodItemDbListQuery == null) {
                QueryBuilder<FoodItemDb> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real restaurant id is set on each
                // call below.
                queryBuilder.where(Properties.Restaurant_id.eq(null));
                cartDetailsDb_FoodItemDbListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread instance, so setting the parameter does not clash
        // with other threads using the shared query.
        Query<FoodItemDb> query = cartDetailsDb_FoodItemDbListQuery.forCurrentThread();
        query.setParameter(0, restaurant_id);
        // Returns every food line for that restaurant, or an empty list. A null restaurant_id
        // binds as NULL, and the = comparison with NULL matches no rows in SQL.
        return query.list();
    }

}
