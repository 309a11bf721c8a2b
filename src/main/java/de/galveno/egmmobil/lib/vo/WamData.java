/*
 * Carries the option lists for six selection steps (season, association, competition basic type,
 * team type, competition level and playing area) together with the chosen id for each step. The
 * lists and the season and association ids are fixed at construction. The other four ids start as
 * null and are filled in later through setters. Lists are stored as given, so changes a caller
 * makes to them show through the getters.
 */
package de.galveno.egmmobil.lib.vo;

import java.util.List;

public class WamData {

    private final String selectedSeasonId;
    private final String selectedAssociationId;

    /**
     * These four selections stay null until set, and nothing here checks that an id matches an
     * item in the corresponding list.
     */
    private String selectedCompetitionBasicTypeId;
    private String selectedTeamTypeId;
    private String selectedCompetitionLevelId;
    private String selectedPlayingAreaId;

	private final List<WamItem> seasons;
	private final List<WamItem> associations;
	private final List<WamItem> competitionBasicTypes;
	private final List<WamItem> teamTypes;
	private final List<WamItem> competitionLevels;
	private final List<WamItem> playingAreas;


	/**
	 * No argument is checked or copied, so a null list is stored and later returned unchanged by
	 * its getter.
	 */
	public WamData(List<WamItem> seasons, List<WamItem> associations, List<WamItem> competitionBasicTypes, List<WamItem> teamTypes, List<WamItem> competitionLevels, List<WamItem> playingAreas, String selectedSeasonId, String selectedAssociationId){
		this.seasons = seasons;
		this.associations = associations;
		this.competitionBasicTypes = competitionBasicTypes;
		this.teamTypes = teamTypes;
		this.competitionLevels = competitionLevels;
		this.playingAreas = playingAreas;

		this.selectedSeasonId = selectedSeasonId;
		this.selectedAssociationId = selectedAssociationId;
	}

    public String getSelectedSeasonId() {
        return selectedSeasonId;
    }

    public String getSelectedAssociationId() {
        return selectedAssociationId;
    }

	public String getSelectedCompetitionBasicTypeId() {
		return selectedCompetitionBasicTypeId;
	}

	public void setSelectedCompetitionBasicTypeId(String selectedCompetitionBasicTypeId) {
		this.selectedCompetitionBasicTypeId = selectedCompetitionBasicTypeId;
	}

	public String getSelectedTeamTypeId() {
		return selectedTeamTypeId;
	}

	public void setSelectedTeamTypeId(String selectedTeamTypeId) {
		this.selectedTeamTypeId = selectedTeamTypeId;
	}

	public String getSelectedCompetitionLevelId() {
		return selectedCompetitionLevelId;
	}

	public void setSelectedCompetitionLevelId(String selectedCompetitionLevelId) {
		this.selectedCompetitionLevelId = selectedCompetitionLevelId;
	}

	public String getSelectedPlayingAreaId() {
		return selectedPlayingAreaId;
	}

	public void setSelectedPlayingAreaId(String selectedPlayingAreaId) {
		this.selectedPlayingAreaId = selectedPlayingAreaId;
	}

	/**
	 * Returns the stored list itself, so the caller shares it with this object rather than getting
	 * a copy.
	 */
	public List<WamItem> getSeasons() {
		return seasons;
	}

	public List<WamItem> getAssociations() {
		return associations;
	}

	public List<WamItem> getCompetitionBasicTypes() {
		return competitionBasicTypes;
	}

	public List<WamItem> getTeamTypes() {
		return teamTypes;
	}

	public List<WamItem> getCompetitionLevels() {
		return competitionLevels;
	}

	public List<WamItem> getPlayingAreas() {
		return playingAreas;
	}
}
