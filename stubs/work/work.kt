// Stand-in for the token of one work run, written from this project's callers.
package work

import model.WorkId

class RunToken(@JvmField val id: WorkId)
