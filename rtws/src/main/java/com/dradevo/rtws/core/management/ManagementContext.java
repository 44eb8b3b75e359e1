/*
 * Keeps one managed data source per source name and one managed pipeline per pipeline name, each
 * held in a cache built with its own instantiator. Callers get beans through source and pipeline;
 * when a cache invokes an instantiator, the new bean is registered with the inherited context
 * before it is returned.
 */
package com.dradevo.rtws.core.management;

import com.dradevo.rtws.core.framework.factory.Cache;

/**
 * Provides a central repository for all the managed processors with a pipeline.
 */
public class ManagementContext extends com.dradevo.rtws.commons.management.ManagementContext {
	private Cache<String, ManagedDataSource> sources;
	private Cache<ManagedPipelineName, ManagedPipeline> pipelines;
	
	public ManagementContext(String domain) {
		super(domain);
		sources = new Cache<String, ManagedDataSource>(new ManagedDataSourceInstantiator());
		pipelines = new Cache<ManagedPipelineName, ManagedPipeline>(new ManagedPipelineInstantiator());
	}

	public ManagedDataSource source(String sourceName) {
		return sources.getInstance(sourceName);
	}
	
	public ManagedPipeline pipeline(ManagedPipelineName pipelineName) {
		return pipelines.getInstance(pipelineName);
	}
	
	/**
	 * Declared as an inner, non-static class so that create can call the enclosing context's
	 * register method; the pipeline instantiator relies on the same.
	 */
	private class ManagedDataSourceInstantiator implements Cache.Instantiator<String, ManagedDataSource> {
		@Override
		public ManagedDataSource create(String name) {
			ManagedDataSource output = new ManagedDataSource(name);
			register(output);
			return output;
		}
	}
	
	private class ManagedPipelineInstantiator implements Cache.Instantiator<ManagedPipelineName, ManagedPipeline> {
		@Override
		public ManagedPipeline create(ManagedPipelineName name) {
			ManagedPipeline output = new ManagedPipeline(name.getDataFormat(), name.getDataModel());
			register(output);
			return output;
		}
	}
}
