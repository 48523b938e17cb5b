/*
 * Keeps one process-wide SQLite helper for three local history tables and wraps raw queries,
 * inserts, updates and deletes on them. getInstance builds the helper on the first call. After
 * that, each method opens the readable or writable database itself, so callers pass only table
 * names, columns and values. Read methods hand back a Cursor that the caller must close.
 */
package br.gov.zentador.cidadao.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.commons.lang3.StringUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String dbname = "zentador_cidadao.db";
	/**
	 * The shared instance is built on the first getInstance call and reused afterwards; a context
	 * passed on later calls is not used.
	 */
	private static DatabaseHelper databaseHelper;

	private DatabaseHelper(Context context) {
		// This is schema version 7. Opening a database stored under any other version number
		// triggers onUpgrade or onDowngrade.
		super(context, dbname, null, 7);
	}
	
	public static DatabaseHelper getInstance(Context ctx) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(ctx);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// In historico the columns are, by index, _id 0, mandado 1, nome 2, validade 3, orgao 4,
		// idlog 5. ConsultaDetalhamentoMandadoTask.getLogId reads idlog at index 5, so reordering
		// these columns would break it.
		String [] sql = { "create table historico (_id integer primary key autoincrement, mandado text not null, nome text not null, validade text not null, orgao text not null, idlog text not null, atualizacao TIMESTAMP not null DEFAULT CURRENT_TIMESTAMP)", "create table historico_placa (_id integer primary key autoincrement, placa text not null, situacao integer null)", "create table historico_desaparecido (_id integer primary key autoincrement, id_desaparecido integer not null, json_string text not null)" };
		for (int i = 0; i < sql.length; i++) {
			db.execSQL(sql[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is done: all rows in every table are discarded before onCreate rebuilds the
		// tables empty.
		db.execSQL("DROP TABLE IF EXISTS historico");
		db.execSQL("DROP TABLE IF EXISTS historico_placa");
		db.execSQL("DROP TABLE IF EXISTS historico_desaparecido");
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrades reuse the same drop-and-recreate path, so opening the database with an older
		// version number rebuilds it instead of failing.
		onUpgrade(db, oldVersion, newVersion);
	}

	public Cursor findAll(String table) {
		Cursor result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		result = db.rawQuery("SELECT * FROM ".concat(table), null);
		return result;
	}

	public Cursor findAllHistoricoDesaparecidos(String table) {
		Cursor result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		result = db.rawQuery("SELECT * FROM historico_desaparecido order by _id desc", null);
		return result;
	}

	/**
	 * When both arrays are given, the columns are joined into equality tests combined with AND,
	 * using positional placeholders. For example, columns {placa, situacao} give "WHERE placa = ?
	 * and situacao = ?", and the placeholders are bound in order from values, so the two arrays
	 * must line up one to one. If either array is null, the method returns every row via findAll.
	 */
	public Cursor findBy(String table, String [] columns, String [] values) {
		Cursor result = null;
		if (columns != null && values != null) {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "SELECT * FROM ".concat(table).concat(" WHERE ");
			sql = sql.concat(StringUtils.join(columns, " = ? and ")).concat(" = ?");
			result = db.rawQuery(sql, values);
		} else {
			result = findAll(table);
		}
		return result;
	}

	public Cursor find(String table, String id) {
		return findBy(table, new String [] {"_id"}, new String [] {id});
	}

	public boolean delete(String table, String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns true only when at least one row with that _id was removed.
		return db.delete(table, "_id = ?", new String [] {id}) > 0;
	}

	public boolean deleteHistoricoDesaparecido(String idDesaparecido) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("historico_desaparecido", "id_desaparecido = ?", new String [] {idDesaparecido}) > 0;
	}

	public boolean deleteHistoricoPlaca(String placa) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("historico_placa", "placa = ?", new String [] {placa}) > 0;
	}

	public boolean update(String table, ContentValues values, String whereClause, String [] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.update(table, values, whereClause, whereArgs) > 0;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.insert(table, nullColumnHack, values);
	}

	/**
	 * Runs any SQL, binding its ? placeholders in order from values.
	 */
	public Cursor query(String sql, String [] values) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery(sql, values);
	}

}
