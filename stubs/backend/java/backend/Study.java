package backend;

/** The Study part of the backend stand-in. */
class Study {
    Study(Backend b) {
    }
}
