package com.cmcm.cmgame.gamedata.bean;

/**
 * A game related to another (RelatedGamesResponse); the SDK reads none of its fields.
 */
public class CmRelatedGameBean {
}
