package com.htc.camera;

import android.util.Log;

import com.htc.camera.event.SingleHandlerEventArgs;

/**
 * Provides information for an external command.
 */
public class ExternalCommandEventArgs extends SingleHandlerEventArgs {

	/**
	 * The ID of a command.
	 */
	public final String id;
	
	/**
	 * The command.
	 */
	public final String command;
	
	/**
	 * The arguments for the command.
	 */
	public final String[] arguments;
	
	public ExternalCommandEventArgs(String id, String command, String[] arguments) {
		this.id = id;
		// A null command becomes an empty string, so handlers can compare it without a null check.
		this.command = (command != null) ? command : "";
		if (arguments == null) {
			this.arguments = new String[0];
		}
		else {
		    // Cloned so that later changes to the caller's array do not show through this
		    // read-only event.
		    this.arguments = arguments.clone();
		}
	}
	
	/**
	 * Response to the command.
	 * @param module The module name.
	 * @param response The response message.
	 */
	public final void response(String module, String response) {
		// A null module is logged as an empty field, which keeps the {{id}}{{module}} layout
		// intact.
		module = ((module != null) ? module : "");
	
	    Log.d("ExternalCommandResponse", "{{" + id + "}}{{" + module + "}}" + response);
	}
}
