/*
 * Plain record of one stored file association row.
 */
package c.a.a.db;

public class Association {
	public String ext;
	public String pkg;
	public String cls;
	public int scheme;
	public int type;
}
