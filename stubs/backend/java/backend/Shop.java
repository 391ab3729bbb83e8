package backend;

/** The Shop part of the backend stand-in. */
class Shop {
    Shop(Backend b) {
    }
}
