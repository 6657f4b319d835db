/*
 * Lists the sources of a Q value, each with a fixed integer id from 1 to 4 that databaseId
 * exposes.
 */
package luwa.marlin.grinder.domue4ne;

public enum QuelleQ {
	
	Qgemessen(1),
	QausW(2),
	QausFormel(3),
	bearbeitet(4),
	;
	
	private final int databaseId;

	private QuelleQ(int databaseId) {
		this.databaseId = databaseId;
	}
	
	public int databaseId() {
		return databaseId;
	}
}
