/*
 * Fixed list of sidebar buttons, each pairing a display label, an action string sent to the server
 * in a hub-action payload, and an ARGB fill colour; array order is the on-screen row order used
 * for click mapping.
 */
package com.norrenor.magicalchalk.client.builder;

public record StudioCommand(String label, String action, int color) {

	/**
	 * The "hide" action is also handled on the client, which closes the sidebar before sending it.
	 */
	public static final StudioCommand[] ALL = new StudioCommand[] {
			new StudioCommand("Layer +", "layer_up", 0xFF564833),
			new StudioCommand("Layer -", "layer_down", 0xFF564833),
			new StudioCommand("Undo", "undo", 0xFF2B303D),
			new StudioCommand("Redo", "redo", 0xFF2B303D),
			new StudioCommand("Coller", "paste", 0xFF2B4573),
			new StudioCommand("Selection Chalk", "chalk", 0xFF2B4573),
			new StudioCommand("Annuler select.", "cancel", 0xFF2B4573),
			new StudioCommand("Masquer menu", "hide", 0xFF2B303D),
			new StudioCommand("Quitter Builder", "exit", 0xFF73332E),
	};
}
