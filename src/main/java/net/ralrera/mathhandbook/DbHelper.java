/*
 * Keeps the handbook's tree of nodes in an SQLite table, where each row points to its parent
 * through parent_id and may carry a resource path. Constructing a helper opens the database. If
 * the default root row is missing, it replaces the database file with a bundled copy from assets
 * or, if that fails, runs bundled SQL statements. The fetch methods then read nodes by name, by
 * parent or by id, and callers call close() when they are done.
 */
package net.ralrera.mathhandbook;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Database access
 * 
 * 数据库upgrade有如下步骤：
 * 1. 增加DATABASE_VERSION
 * 2. 更改onUpgrade实现
 */
public class DbHelper extends SQLiteOpenHelper {
	
	protected static final String DATABASE_NAME = "MathHandbook.db";
	protected static final int DATABASE_VERSION = 1;
	protected static final String DATABASE_TABLE = "nodes";
	
	/**
	 * Schema used by onCreate; only parent_id is declared not null, so name and resource may be
	 * null.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE 
		+ "(_id integer primary key, parent_id integer not null, name text, resource text );";
	
	protected SQLiteDatabase db;
	protected Context _context;
	
    public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// open() runs before _context is set, which works because initializeDatabase needs
		// _context and is only reached after the next line. On a new install the first open calls
		// onCreate and leaves an empty table, so the root check below fails and the bundled data
		// is installed.
		open();
		this._context = context;

		if (db != null) {
			if (!exists(MathHandbook.DEFAULT_ROOT_ID)) {
				initializeDatabase();
			}
		}
	}

    /**
     * Opens the database for writing, falling back to read-only access.
     * If neither works, db is set to null.
     */
    public void open() {
    	try {
    		db = getWritableDatabase();
    	}
	    catch (SQLiteException ex) {
	    	Log.v(MathHandbook.TAG, ex.toString());
	    	try {
	    		db = getReadableDatabase();
	    	}
	    	catch (Exception e) {
	    		Log.v(MathHandbook.TAG, ex.toString());
	    		db = null;
			}
		}
    }
	@Override
	public void close(){
		db.close();
	}
    
    /**
     * Returns false both when no row has this id and when the query throws, so a failed query also
     * makes the constructor reinstall the data.
     */
    public boolean exists(long nodeId) {
    	
    	boolean r = false;
    	try {
			Cursor c = db.query(DATABASE_TABLE, 
					new String[]{"_id"}, 
					"_id=" + nodeId, 
					null, null, null, null);
			if (c.getCount() > 0) {
				r = true;
			}
			c.close();
		}
		catch (Exception ex) {
   		    Log.v(MathHandbook.TAG, ex.toString());
		}
		return r; 
    }
    
    /**
     * Matches any name that contains the text, which is bound as a parameter; for "sin" the
     * pattern is "%sin%", so "arcsin" matches too. The row with _id 2 is left out, as in the
     * parent query below.
     */
    public List<Node> fetchAll(String name) {
    	
    	List<Node> ret = new ArrayList<Node>();
    	Node row;
    	
    	try {
			Cursor c = db.query(DATABASE_TABLE
					, new String[]{"_id", "parent_id", "name", "resource"}
					, "_id <> 2 AND name LIKE ?", new String[]{"%" + name + "%"}, null, null, null);
			c.moveToFirst();
			
			for (int i = 0; i < c.getCount(); i ++) {
				row = new Node();
				row.setId(c.getLong(0));
				row.setParentId(c.getLong(1));
				row.setName(c.getString(2));
				row.setResource(c.getString(3));
				ret.add(row);
				c.moveToNext();
			}
			c.close();
		}
		catch (SQLException sqle) {
			Log.v(MathHandbook.TAG, sqle.toString());
		}
    	
    	return ret;
    }
    
	/**
	 * Lists the direct children of parentId, which is written into the where clause as a number; a
	 * parent with no children gives an empty list.
	 */
	public List<Node> fetchAll(long parentId) {
	
		List<Node> ret = new ArrayList<Node>();
		Node row;
		
		try {
			Cursor c = db.query(DATABASE_TABLE
					, new String[]{"_id", "parent_id", "name", "resource"}
					, "_id <> 2 AND parent_id=" + parentId, null, null, null, null);
			c.moveToFirst();
			
			for (int i = 0; i < c.getCount(); i ++) {
				row = new Node();
				row.setId(c.getLong(0));
				row.setParentId(c.getLong(1));
				row.setName(c.getString(2));
				row.setResource(c.getString(3));
				ret.add(row);
				c.moveToNext();
			}
			c.close();
		}
		catch (SQLException sqle) {
			Log.v(MathHandbook.TAG, sqle.toString());
		}
		
		return ret;
	}

	/**
	 * Returns a new Node even when no row matches, so callers get empty fields rather than null;
	 * the _id column is selected but not copied into the node.
	 */
	public Node fetch(long nodeId) {

		Node n = new Node();
		Cursor c = db.query(DATABASE_TABLE, 
				new String[]{"_id", "parent_id", "name", "resource"}, 
				"_id=" + nodeId, null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			n.setParentId(c.getLong(1));
			n.setName(c.getString(2));
			n.setResource(c.getString(3));
		}
		c.close();
		return n;
	}
	
	private void initializeDatabase() {
		
		boolean succeeded = false;
		
		// The database is closed before its file is overwritten and reopened after the copy, so
		// the helper does not keep a handle to the replaced file.
		close();
		try {
			InputStream inputStream = _context.getAssets().open("install/" + DATABASE_NAME);
			// path of the application's database file
			String dbPath = "/data/data/" + _context.getPackageName() + "/databases/" + DATABASE_NAME;
			OutputStream out = new FileOutputStream(dbPath);
			// copy the bundled database over it
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which ends the loop; each chunk is at most
			// 1024 bytes.
			while ((length = inputStream.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			// Close the streams
			out.flush();
			out.close();
			inputStream.close();
			succeeded = true;
			
			open();
		} catch (IOException e) {
			Log.v(MathHandbook.TAG, e.toString());
		}
		if (!succeeded) {
			// fall back to running the bundled SQL statements line by line
			open();
			String buffer;
			try {
				InputStream inputStream = _context.getAssets().open("install/nodes.sql");
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), 1024);
				
				// Each line of nodes.sql is run as one statement, so a statement split over
				// several lines fails. The first failure stops the remaining lines and is only
				// logged.
				while ((buffer = br.readLine()) != null) {
					db.execSQL(buffer);
				}
			} catch (Exception ex) {
				Log.v(MathHandbook.TAG, ex.toString());
			}
		}
	}
	
    @Override
    public void onCreate(SQLiteDatabase db) {
         db.execSQL(DATABASE_CREATE);
       	
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
