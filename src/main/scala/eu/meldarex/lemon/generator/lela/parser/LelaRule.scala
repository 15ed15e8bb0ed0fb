/*
 * Models a parsed rule: a tree of graph nodes, the ontology classes, a frame class and its
 * constituents, with J methods exposing the same data as Java collections or null for an absent
 * option.
 */
package eu.meldarex.lemon.generator.lela.parser

import scala.collection.JavaConversions._
import java.util.{Collection,Map => JMap}
import java.net.URI
import scalasemweb.rdf.model._

private[lela] object lemon extends NameSpace("lemon", "http://www.monnet-project.eu/lemon#") {
  val constituent = &("constituent")
  val phraseRoot = &("phraseRoot")
}

private[lela] object OWL extends NameSpace("owl", "http://www.w3.org/2002/07/owl#") {
  val ObjectProperty = &("ObjectProperty")
  val DatatypeProperty = &("DatatypeProperty")
  val AnnotationProperty = &("AnnotationProperty")
  val Class = &("Class")
  val Thing = &("Thing")
}

case class LelaRule(graph : LelaGraph, ontologyClass : List[NamedNode], frameClass : NamedNode, constituents : List[Constituent]) {
  def ontologyClassJ : Collection[NamedNode] = ontologyClass
  def constituentsJ : Collection[Constituent] = constituents
}

case class LelaGraph(res : NamedNode, map : Map[NamedNode,List[LelaGraph]]) {
  /**
   * Wraps each list with asJavaCollection; the imported JavaConversions implicits then turn the
   * Scala map into a Java Map.
   */
  def mapJ : JMap[NamedNode,Collection[LelaGraph]] = map.map { case (k,v) => (k,asJavaCollection(v)) }
}
/**
 * Sealed, so matches over constituents can be checked for exhaustiveness.
 */
sealed trait Constituent
case class ArgumentStatement(semArg : NamedNode, synArg : NamedNode, variable : Option[NamedNode]) extends Constituent {
  def variableJ : NamedNode = variable getOrElse null
}
case class OtherComponents() extends Constituent
case class ResourceConstituent(res : NamedNode) extends Constituent
/**
 * Serves as both node and constituent; a variable named x gets the URI var:x.
 */
case class LelaVariable(name : String, form : Option[String]) extends NamedNode with Constituent {
  def uri : URI = URI.create("var:" + name)
  def formJ : String = form getOrElse null
}
