// Stand-in for the lifecycle library's view-model creation extras, written from this project's callers.
package j2

open class c_2
