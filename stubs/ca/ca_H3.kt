// Stand-in for the Flutter engine's task queue token, written from this project's callers.
package ca

class c_2
