// Stand-in for the transport stream's program map table reader, written from this project's callers.
package tables

import ts.TsExtractor

class ProgramTableReader(@JvmField val extractor: TsExtractor, @JvmField val pid: Int)
