// Stand-in for an API client's pending call, written from this project's callers.
package calls

class PendingCall
