/*
 * Holds one DAO per table for a single session, all working on the master's database. The
 * constructor copies each table's DaoConfig from the master's map, gives the copy its own identity
 * scope of the requested type, and builds the DAO on it with this session. It then registers each
 * DAO under its entity class, so the base session's class-based methods can find it. clear empties
 * all six identity scopes at once.
 */
package ba.korpa.user.Common.localDb;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies: the identity scope lives in the config, so clearing it affects only this
     * session.
     */
    public final DaoConfig addOnDbConfig;
    public final DaoConfig cartDetailsDbConfig;
    public final DaoConfig foodItemDbConfig;
    public final DaoConfig groupDbConfig;
    public final DaoConfig groupLastAddedDbConfig;
    public final DaoConfig quantityDbConfig;

    public final AddOnDbDao addOnDbDao;
    public final CartDetailsDbDao cartDetailsDbDao;
    public final FoodItemDbDao foodItemDbDao;
    public final GroupDbDao groupDbDao;
    public final GroupLastAddedDbDao groupLastAddedDbDao;
    public final QuantityDbDao quantityDbDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity cache apart from other sessions made from the
        // same master. If the class was not registered, get returns null and this line throws.
        addOnDbConfig = daoConfigMap.get(AddOnDbDao.class).clone();
        addOnDbConfig.initIdentityScope(type);

        cartDetailsDbConfig = daoConfigMap.get(CartDetailsDbDao.class).clone();
        cartDetailsDbConfig.initIdentityScope(type);

        foodItemDbConfig = daoConfigMap.get(FoodItemDbDao.class).clone();
        foodItemDbConfig.initIdentityScope(type);

        groupDbConfig = daoConfigMap.get(GroupDbDao.class).clone();
        groupDbConfig.initIdentityScope(type);

        groupLastAddedDbConfig = daoConfigMap.get(GroupLastAddedDbDao.class).clone();
        groupLastAddedDbConfig.initIdentityScope(type);

        quantityDbConfig = daoConfigMap.get(QuantityDbDao.class).clone();
        quantityDbConfig.initIdentityScope(type);

        // The DAOs are built after all configs are ready, so each one gets an initialised scope
        // and a reference back to this session.
        addOnDbDao = new AddOnDbDao(addOnDbConfig, this);
        cartDetailsDbDao = new CartDetailsDbDao(cartDetailsDbConfig, this);
        foodItemDbDao = new FoodItemDbDao(foodItemDbConfig, this);
        groupDbDao = new GroupDbDao(groupDbConfig, this);
        groupLastAddedDbDao = new GroupLastAddedDbDao(groupLastAddedDbConfig, this);
        quantityDbDao = new QuantityDbDao(quantityDbConfig, this);

        // Maps each entity class to its DAO for the base class's class-based insert, load and
        // delete calls.
        registerDao(AddOnDb.class, addOnDbDao);
        registerDao(CartDetailsDb.class, cartDetailsDbDao);
        registerDao(FoodItemDb.class, foodItemDbDao);
        registerDao(GroupDb.class, groupDbDao);
        registerDao(GroupLastAddedDb.class, groupLastAddedDbDao);
        registerDao(QuantityDb.class, quantityDbDao);
    }
    
    public void clear() {
        // Drops cached entity instances, so later loads read from the database again; stored rows
        // are not touched.
        addOnDbConfig.clearIdentityScope();
        cartDetailsDbConfig.clearIdentityScope();
        foodItemDbConfig.clearIdentityScope();
        groupDbConfig.clearIdentityScope();
        groupLastAddedDbConfig.clearIdentityScope();
        quantityDbConfig.clearIdentityScope();
    }

    public AddOnDbDao getAddOnDbDao() {
        return addOnDbDao;
    }

    public CartDetailsDbDao getCartDetailsDbDao() {
        return cartDetailsDbDao;
    }

    public FoodItemDbDao getFoodItemDbDao() {
        return foodItemDbDao;
    }

    public GroupDbDao getGroupDbDao() {
        return groupDbDao;
    }

    public GroupLastAddedDbDao getGroupLastAddedDbDao() {
        return groupLastAddedDbDao;
    }

    public QuantityDbDao getQuantityDbDao() {
        return quantityDbDao;
    }

}
