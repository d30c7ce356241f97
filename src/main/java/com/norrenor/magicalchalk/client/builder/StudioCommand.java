package com.norrenor.magicalchalk.client.builder;

/**
 * Sidebar command button: display label, action key and colour as a signed ARGB int.
 */
public record StudioCommand(String label, String action, int color) {

	/**
	 * Labels are literal text, not translation keys. The action string, not the label, identifies
	 * the command.
	 */
	public static final StudioCommand[] ALL = new StudioCommand[] {
			new StudioCommand("Layer +", "layer_up", -11122637),
			new StudioCommand("Layer -", "layer_down", -11122637),
			new StudioCommand("Undo", "undo", -13946819),
			new StudioCommand("Redo", "redo", -13946819),
			new StudioCommand("Coller", "paste", -13941389),
			new StudioCommand("Selection Chalk", "chalk", -13941389),
			new StudioCommand("Annuler select.", "cancel", -13941389),
			new StudioCommand("Masquer menu", "hide", -13946819),
			new StudioCommand("Quitter Builder", "exit", -9227474),
	};
}
