/*
 * Single-field holder for a GroupLastAddedDb row; its id is both the only value and the primary
 * key read and written by GroupLastAddedDbDao.
 */
package ba.korpa.user.Common.localDb;

/**
 * Row of the GroupLastAddedDb table. The table is part of the schema, but nothing in the app
 * reads or writes it; the entity only carries its key.
 */
public class GroupLastAddedDb {

    public String id;

    public GroupLastAddedDb(String id) {
        this.id = id;
    }

    public GroupLastAddedDb() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
