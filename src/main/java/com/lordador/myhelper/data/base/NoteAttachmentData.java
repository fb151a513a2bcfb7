/*
 * Maps one attachment row, linked to its note only through the note_id number. The constructor
 * records the creation time, and the class has no setters.
 */
package com.lordador.myhelper.data.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A picture attached to a note.
 */
@DatabaseTable(tableName = "NoteAttachmentData")
public class NoteAttachmentData {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private int note_id;
	@DatabaseField
	private String path;
	@DatabaseField
	private Long time;

	public NoteAttachmentData() {
	}

	public NoteAttachmentData(int noteId, String path) {
		this.note_id = noteId;
		this.path = path;
		this.time = System.currentTimeMillis();
	}

	public int getId() {
		return id == null ? 0 : id;
	}

	public String getPath() {
		return path;
	}
}
