/*
 * Maps cart header rows, one per restaurant keyed by its id string, between the SQLite table
 * CartDetailsDb and CartDetailsDb objects for greenDAO. createTable and dropTable run raw DDL. The
 * bindValues overloads write an entity into a prepared insert or update statement, and readKey and
 * readEntity rebuild keys and objects from a cursor at a column offset. The column order in
 * Properties, the DDL, the bind indexes and the cursor offsets must all agree. Each entity this
 * DAO attaches is handed the owning DaoSession.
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
 * DAO for table "CartDetailsDb".
*/
public class CartDetailsDbDao extends AbstractDao<CartDetailsDb, String> {

    /**
     * Must match the quoted table name written into the createTable and dropTable statements.
     */
    public static final String TABLENAME = "CartDetailsDb";

    /**
     * Properties of entity CartDetailsDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the 0-based column position, which is also the cursor offset. The
         * true flag marks restaurant_id as the primary key, so there is at most one cart row per
         * restaurant. All six columns are text, so the total amount and count are stored as
         * strings.
         */
        public final static Property Restaurant_id = new Property(0, String.class, "restaurant_id", true, "RESTAURANT_ID");
        public final static Property Restaurant_name = new Property(1, String.class, "restaurant_name", false, "RESTAURANT_NAME");
        public final static Property Restaurant_image = new Property(2, String.class, "restaurant_image", false, "RESTAURANT_IMAGE");
        public final static Property Restaurant_address = new Property(3, String.class, "restaurant_address", false, "RESTAURANT_ADDRESS");
        public final static Property TotalAmount = new Property(4, String.class, "totalAmount", false, "TOTAL_AMOUNT");
        public final static Property TotalCount = new Property(5, String.class, "totalCount", false, "TOTAL_COUNT");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attachEntity then passes null to the entity.
     */
    public DaoSession daoSession;


    public CartDetailsDbDao(DaoConfig config) {
        super(config);
    }
    
    public CartDetailsDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false,
        // creating an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CartDetailsDb\" (" + //
                "\"RESTAURANT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: restaurant_id
                "\"RESTAURANT_NAME\" TEXT," + // 1: restaurant_name
                "\"RESTAURANT_IMAGE\" TEXT," + // 2: restaurant_image
                "\"RESTAURANT_ADDRESS\" TEXT," + // 3: restaurant_address
                "\"TOTAL_AMOUNT\" TEXT," + // 4: totalAmount
                "\"TOTAL_COUNT\" TEXT);"); // 5: totalCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CartDetailsDb\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, CartDetailsDb entity) {
        // Statements are reused, and null fields are skipped below; without this clear a skipped
        // parameter would keep the previous entity's value instead of being NULL.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, so the column at position n binds at n + 1. A null
        // restaurant_id leaves parameter 1 NULL, which the NOT NULL primary key rejects.
        String restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            stmt.bindString(1, restaurant_id);
        }
 
        String restaurant_name = entity.getRestaurant_name();
        if (restaurant_name != null) {
            stmt.bindString(2, restaurant_name);
        }
 
        String restaurant_image = entity.getRestaurant_image();
        if (restaurant_image != null) {
            stmt.bindString(3, restaurant_image);
        }
 
        String restaurant_address = entity.getRestaurant_address();
        if (restaurant_address != null) {
            stmt.bindString(4, restaurant_address);
        }
 
        String totalAmount = entity.getTotalAmount();
        if (totalAmount != null) {
            stmt.bindString(5, totalAmount);
        }
 
        String totalCount = entity.getTotalCount();
        if (totalCount != null) {
            stmt.bindString(6, totalCount);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, CartDetailsDb entity) {
        // Same binding as the DatabaseStatement overload, for the plain Android statement; both
        // must follow the same column list.
        stmt.clearBindings();
 
        String restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            stmt.bindString(1, restaurant_id);
        }
 
        String restaurant_name = entity.getRestaurant_name();
        if (restaurant_name != null) {
            stmt.bindString(2, restaurant_name);
        }
 
        String restaurant_image = entity.getRestaurant_image();
        if (restaurant_image != null) {
            stmt.bindString(3, restaurant_image);
        }
 
        String restaurant_address = entity.getRestaurant_address();
        if (restaurant_address != null) {
            stmt.bindString(4, restaurant_address);
        }
 
        String totalAmount = entity.getTotalAmount();
        if (totalAmount != null) {
            stmt.bindString(5, totalAmount);
        }
 
        String totalCount = entity.getTotalCount();
        if (totalCount != null) {
            stmt.bindString(6, totalCount);
        }
    }

    @Override
    public final void attachEntity(CartDetailsDb entity) {
        // The base call registers the entity with the DAO, and then the entity itself receives the
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CartDetailsDb readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column positions 0 to 5. The offset lets a caller read this
        // entity from a row that has other columns first: with offset 3, RESTAURANT_ID is read
        // from cursor column 3 and TOTAL_COUNT from column 8.
        CartDetailsDb entity = new CartDetailsDb( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // restaurant_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // restaurant_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // restaurant_image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // restaurant_address
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // totalAmount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // totalCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CartDetailsDb entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping, so code already
        // holding the object sees the stored values.
        entity.setRestaurant_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRestaurant_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRestaurant_image(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRestaurant_address(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTotalAmount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTotalCount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    public final String updateKeyAfterInsert(CartDetailsDb entity, long rowId) {
        // The key is the restaurant id supplied by the application, not a SQLite rowid, so rowId
        // is ignored and the key stays as it was.
        return entity.getRestaurant_id();
    }
    
    @Override
    public String getKey(CartDetailsDb entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getRestaurant_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CartDetailsDb entity) {
        // Unlike getKey, a null entity throws NullPointerException here; an entity whose
        // restaurant id is null counts as having no key.
        return entity.getRestaurant_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities of this type.
        return true;
    }

}
