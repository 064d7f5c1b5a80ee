package com.tallefen.car.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One fault category produced by ElectricCar.setElectricCarFaultState. issuesList stays null for
 * categories added without issue labels.
 */
public class Failure implements Serializable{
	private String category;
	private ArrayList<String> issuesList;
	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}
	/**
	 * @return the issuesList
	 */
	public ArrayList<String> getIssuesList() {
		return issuesList;
	}
	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * @param issuesList the issuesList to set
	 */
	public void setIssuesList(ArrayList<String> issuesList) {
		this.issuesList = issuesList;
	}

	
}
