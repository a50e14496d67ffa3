// Stand-in for an app-quality session event, written from this project's callers.
package E7

class I_2
