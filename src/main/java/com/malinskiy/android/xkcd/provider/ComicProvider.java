/*
 * Declares the content provider's authority, its schema version and the comic table. The
 * AbstractProvider base builds the table from the annotated column constants in the inner class.
 * COMIC_URI addresses that table. The column names are the keys Comic.toContentValues writes and
 * ComicCursorUtils reads.
 */
package com.malinskiy.android.xkcd.provider;

import de.triplet.simpleprovider.AbstractProvider;
import de.triplet.simpleprovider.Column;
import de.triplet.simpleprovider.Table;

public class ComicProvider extends AbstractProvider {

    /**
     * Handed to the base class through getSchemaVersion as the database version of this table
     * layout.
     */
    public static final int SCHEMA_VERSION = 1;
    /**
     * The sync adapter compares its authority against this value, and COMIC_URI is built from it,
     * so all of them must agree.
     */
    public static final String AUTHORITY = "com.malinskiy.android.xkcd";
    public static final String COMIC_URI = "content://" + AUTHORITY + "/comics";

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    protected int getSchemaVersion() {
        return SCHEMA_VERSION;
    }

    @Table
    public class Comic {

        /**
         * The primary key is the comic number, so the table holds at most one row per comic.
         */
        @Column(value = Column.FieldType.INTEGER, primaryKey = true)
        public static final String KEY_ID = "_id";

        @Column(value = Column.FieldType.INTEGER, notNull = true)
        public static final String DAY = "day";

        @Column(value = Column.FieldType.INTEGER, notNull = true)
        public static final String MONTH = "month";

        @Column(value = Column.FieldType.INTEGER, notNull = true)
        public static final String YEAR = "year";

        @Column(value = Column.FieldType.TEXT, notNull = true)
        public static final String TITLE = "title";

        @Column(value = Column.FieldType.TEXT, notNull = true)
        public static final String ALT = "alt";

        @Column(value = Column.FieldType.TEXT, notNull = true)
        public static final String IMG = "img";

        /**
         * Unlike the other text columns, link may be NULL, and toContentValues passes it through
         * as it stands.
         */
        @Column(value = Column.FieldType.TEXT, notNull = false)
        public static final String LINK = "link";

        @Column(value = Column.FieldType.INTEGER, notNull = true)
        public static final String WIDTH = "width";

        @Column(value = Column.FieldType.INTEGER, notNull = true)
        public static final String HEIGHT = "height";

        /**
         * Booleans put into ContentValues are stored here as 1 or 0, which
         * ComicCursorUtils.getBoolean reads back by testing for 1.
         */
        @Column(value = Column.FieldType.INTEGER, notNull = true)
        public static final String IS_READ = "is_read";

        @Column(value = Column.FieldType.INTEGER, notNull = true)
        public static final String IS_FAVOURITE = "is_favourite";

    }

}
