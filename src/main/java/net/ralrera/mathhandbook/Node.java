package net.ralrera.mathhandbook;

import java.io.Serializable;

/**
 * One row of table <code>nodes</code>: a category, or a resource (a page of the book).
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long parentId;
	private String name;
	private String resource;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getParentId() {
		return parentId;
	}
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResource() {
		return resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * @return true when the node has a page to show, false for a category
	 */
	public boolean isResource() {
		// A null and an empty resource both mean a category, so code that tells pages from
		// categories should call this rather than test for null.
		return resource != null && resource.length() > 0;
	}
}
