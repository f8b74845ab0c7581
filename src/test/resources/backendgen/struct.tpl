@ header(def._name);
struct $_name {
$?{def._comment != null}  // ${def._comment}
$.
};
