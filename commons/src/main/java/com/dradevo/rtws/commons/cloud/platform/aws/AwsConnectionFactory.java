package com.dradevo.rtws.commons.cloud.platform.aws;

/**
 * Supplies connections to Amazon Web Services; the pipeline host hands it to data sinks that
 * write to AWS.
 */
public interface AwsConnectionFactory {
}
