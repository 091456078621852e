// Stand-in for SQLCipher's net.sqlcipher.Cursor. It does not encrypt: it is Android's own cursor type.
package net.sqlcipher;

/**
 * The cursor type SQLiteDatabase.rawQuery returns.
 */
public interface Cursor extends android.database.Cursor {
}
