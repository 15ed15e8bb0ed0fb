// Stand-in for the RDF model library scalasemweb.rdf.model, which no registry serves. It holds
// only the members that the LELA parser uses, written from its callers.
package scalasemweb.rdf

import java.net.URI

package object model {
  /** Lets `s.uri` turn the text inside `<...>` into a URIRef. */
  implicit class URIString(s: String) {
    def uri: URIRef = new URIRef(URI.create(s))
  }
}

package model {

  trait Value
  trait Resource extends Value

  trait NamedNode extends Resource {
    def uri: URI
  }

  /** A node named by its full URI; nodes with the same URI are equal, whatever their form. */
  class URIRef(val uri: URI) extends NamedNode {
    override def equals(other: Any): Boolean = other match {
      case that: URIRef => uri == that.uri
      case _ => false
    }
    override def hashCode: Int = uri.hashCode
    override def toString: String = "<" + uri + ">"
  }

  /** A prefixed name, whose URI is the namespace's URI followed by the name. */
  class QName(val nameSpace: NameSpace, val name: String) extends URIRef(URI.create(nameSpace.uri + name)) {
    override def toString: String = nameSpace.prefix + ":" + name
  }

  class NameSpace(val prefix: String, val uri: String) {
    def &(name: String): QName = new QName(this, name)
  }

  object RDF {
    /** With no @base, an unprefixed name stays relative: its URI is the name itself. */
    val base = new NameSpace("", "")
  }

  case class Triple(subject: Resource, predicate: NamedNode, obj: Value)
}
