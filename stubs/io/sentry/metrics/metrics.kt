// Stand-in for the error-reporting SDK's metrics holder, written from this project's callers.
package io.sentry.metrics

class b_2
