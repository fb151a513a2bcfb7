/*
 * Maps one voice recording linked to a note by note_id. The constructor records the creation time
 * along with the path and length.
 */
package com.lordador.myhelper.data.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A voice recording of a note and its length in seconds.
 */
@DatabaseTable(tableName = "NoteVoiceData")
public class NoteVoiceData {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private int note_id;
	@DatabaseField
	private String path;
	/**
	 * The length in seconds exactly as given to the constructor; getVs returns it unchanged.
	 */
	@DatabaseField
	private int vs;
	@DatabaseField
	private Long time;

	public NoteVoiceData() {
	}

	public NoteVoiceData(int noteId, String path, int seconds) {
		this.note_id = noteId;
		this.path = path;
		this.vs = seconds;
		this.time = System.currentTimeMillis();
	}

	public int getId() {
		return id == null ? 0 : id;
	}

	public String getPath() {
		return path;
	}

	public int getVs() {
		return vs;
	}
}
