/*
 * Renders a Velocity template by building a context from the model and merging it into the
 * response, with fine-level log lines before and after.
 */
package com.sydalia.nuf.web;

import com.sydalia.nuf.uxlogger.UxLogger;
import com.sydalia.shared.util.logger.Logger;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.context.Context;
import org.springframework.web.servlet.view.velocity.VelocityView;

public class ProductVelocityView extends VelocityView {
	
	private static Logger logger = UxLogger.getLogger();
	
	@Override
	protected void renderMergedTemplateModel(Map model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		logger.fine("renderMergedTemplateModel");
		
		// The context comes only from the model; the request is not passed in, so request
		// attributes reach the template only if they are in the model.
		Context context = createVelocityContext(model);

		mergeTemplate(getTemplate(), context, response);
		
		logger.fine("response: " + response);
	}

	
}
